package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

/** The widget module ("widget"): refreshes its view on the game's events. */
interface IWidgetModuleInternal {
    /**
     * event names what happened in the game.
     */
    fun refreshInternal(event: String)
}

/** The notice module ("notice"): follows the role's level and server. */
interface INoticeModuleInternal {
    fun levelUp(params: String?)

    /**
     * serverId may be null.
     */
    fun setServerID(serverId: String?)
}

/** The pay platform ("pay"): a cashier of its own, when it is in use. */
interface IPayPlatformModuleInternal {
    fun didUsePayPlatform(): Boolean

    /**
     * Order fields are all nullable, as in IChannelModule.pay; notifyUrl and priceTier are its
     * own.
     */
    fun startPay(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IInvokeCallback
    )
}

/** The voice module ("vox"): ends the game's process. */
interface IVoxModuleInternal {
    fun quitGame()
}
