// Stand-in for the sign-in and billing SDK's callbacks (see MiHoYoSDKProxy).
package com.landaRen.sdk.platform.callback

import com.landaRen.sdk.platform.entity.Order

interface InitCallback {
    fun onSuccess()

    fun onFailed(code: Int, message: String?)
}

interface LoginCallback {
    fun onSuccess(uuid: String?, channelToken: String?, isGuest: Boolean, isNew: Boolean, isCloudLogin: Boolean)

    fun onFailed(code: Int, msg: String?)

    fun onCancel()
}

interface LogoutCallback {
    fun onSuccess()

    fun onCancel()
}

interface BindCallback {
    fun onSuccess(guestId: String, aid: String, token: String)

    fun onFailed(s: String)
}

interface PayCallback {
    fun onSuccess(order: Order?, extras: MutableMap<String, Any>?)

    fun onFailed(code: Int, errorMessage: String?, extras: Map<String, Any>?)

    fun onCancel()
}
