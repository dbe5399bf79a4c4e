package com.landaren.combo.account.goods.h5log

import com.landaren.combo.trace.H5LogProxy

/** The pay module's log events of the goods list. */
object GoodsPlatH5Report {
    /**
     * A params entry named module or stage replaces the fixed one, because the right-hand map of +
     * wins.
     */
    fun payModuleKibanaReport(stage: String, params: Map<String, String?>) {
        H5LogProxy.recordEvent(mapOf("module" to "pay", "stage" to stage) + params)
    }
}
