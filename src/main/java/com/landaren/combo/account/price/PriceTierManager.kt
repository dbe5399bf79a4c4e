package com.landaren.combo.account.price

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.account.ProductListInvokeCallback

/** The products of the app in a currency, with their price tiers, from the combo server. */
object PriceTierManager {
    /**
     * A null currency or data goes into the request map as null. The answer reaches callback only
     * through ComboLoginManager.answer.
     */
    fun fetchProductList(currency: String?, data: String?, callback: ProductListInvokeCallback) {
        ComboLoginManager.request("productList", mapOf("currency" to currency, "data" to data)) {
            ComboLoginManager.answer(it, callback)
        }
    }
}
