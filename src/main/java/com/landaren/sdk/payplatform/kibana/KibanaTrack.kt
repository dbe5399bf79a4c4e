/*
 * Adds the current cashier, order and pay-selection fields to stage log maps and hands each map to
 * a callback registered by the caller. It also holds an OkHttp interceptor supplied by the caller.
 * Until comboKibanaRecord has been called, records are enriched but go nowhere.
 */
package com.landaren.sdk.payplatform.kibana

import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.report.EventTrack
import okhttp3.Interceptor

/**
 * Kibana 阶段上传
 */
object KibanaTrack {

    /**
     * Others can read this, but only setNetInterceptor writes it. It stays null until that call.
     */
    var netReportInterceptor: Interceptor? = null
        private set

    private var comboFunc: ((Map<String, Any?>) -> Unit)? = null

    fun setNetInterceptor(callerNetReportInterceptor: Interceptor) {
        netReportInterceptor = callerNetReportInterceptor
    }

    fun comboKibanaRecord(callerComboToRecord: (Map<String, Any?>) -> Unit) {
        comboFunc = callerComboToRecord
    }

    /**
     * 上报阶段日志
     */
    internal fun kibanaRecord(data: MutableMap<String, Any?>?) {
        // A null map is ignored. The caller's map is changed in place, and these keys overwrite
        // any entries with the same names.
        data?.apply {
            put("pay_platform_lifecycle_id", CashierConfig.currentLifeCycle)
            put("pay_platform_cashier_model_id", CashierConfig.getCashierModelId())
            // With no current order, an empty string is stored rather than null.
            put("pay_platform_caller_order_id", CashierConfig.currentOrderInfo?.orderId ?: "")
            put("pay_platform_select_pay_type", EventTrack.getCurrentSelectPayType())
            put("pay_platform_select_pay_plat", EventTrack.getCurrentSelectPayPlat())
            comboFunc?.invoke(this)
        }
    }

}
