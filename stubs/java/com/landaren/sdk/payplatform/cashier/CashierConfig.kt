package com.landaren.sdk.payplatform.cashier

/**
 * Stand-in for the pay platform's cashier state (the billing service is not rebuilt): no cashier
 * is open and no order is under way.
 */
object CashierConfig {
    var currentLifeCycle: String = ""
    var currentOrderInfo: OrderInfo? = null

    fun getCashierModelId(): String = ""

    class OrderInfo(val orderId: String?)
}
