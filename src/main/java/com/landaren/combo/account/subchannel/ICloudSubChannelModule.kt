package com.landaren.combo.account.subchannel

import android.app.Application
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaren.combo.base.IInvokeCallback

/**
 * A cloud-game sub-channel: the vendor's SDK that signs in, pays and exits when the game runs in
 * its cloud.
 */
interface ICloudSubChannelModule {

    /**
     * Reports only whether the vendor SDK came up; onFailed carries no code or reason.
     */
    interface ICloudInitCallback {
        fun onSuccess()

        fun onFailed()
    }

    fun onApplicationCreate(application: Application)

    fun cloudInit(callback: ICloudInitCallback)

    fun isRunningCloud(): Boolean

    fun cloudLogin(callback: LoginCallback)

    /**
     * Every field may be null. The outcome goes to callback, not to a return value.
     */
    fun cloudPay(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IInvokeCallback
    )

    fun exitCloud()
}
