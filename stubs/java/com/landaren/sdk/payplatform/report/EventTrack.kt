package com.landaren.sdk.payplatform.report

/**
 * Stand-in for the pay platform's event tracking (the billing service is not rebuilt): no pay
 * type or pay platform has been chosen.
 */
object EventTrack {
    fun getCurrentSelectPayType(): String = ""

    fun getCurrentSelectPayPlat(): String = ""
}
