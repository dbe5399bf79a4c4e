package com.landaren.aerial.core.api

/** Stand-in (attribution core): a value the host app adds to every report, read at each report. */
interface IExtraParamProvider {
    val key: String

    fun getValue(): String?
}

abstract class AbstractParamProvider : IExtraParamProvider
