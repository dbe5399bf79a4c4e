/*
 * Stand-in for the cloud-game vendor's SDK behind the cloud sub-channel (not rebuilt): this device
 * runs no cloud game unless a test's own call sets runningCloud; its init succeeds, its sign-in is
 * the sign-in SDK's, and its pay answers unpaid.
 */
package com.landaren.combo.account.subchannel

import android.app.Application
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaren.combo.base.IInvokeCallback

object DouYinCloudSubChannel : ICloudSubChannelModule {

    var runningCloud = false

    override fun onApplicationCreate(application: Application) {
    }

    override fun cloudInit(callback: ICloudSubChannelModule.ICloudInitCallback) = callback.onSuccess()

    override fun isRunningCloud(): Boolean = runningCloud

    override fun cloudLogin(callback: LoginCallback) = MiHoYoSDKProxy.getInstance().login(callback)

    override fun cloudPay(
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
    ) = callback.callback(-1, "unpaid (cloud)")

    override fun exitCloud() {
    }
}
