package com.landaren.combo.account

import android.content.Intent
import android.net.Uri
import com.torvinor.framework.base.SDKConfig

/**
 * Opens a URL with the signed-in account's login status: the account id and its cookie token
 * (and the page's action type) as query parameters, in the device's browser.
 */
object CrossTokenWebHandler {

    fun openUrlWithLoginStatus(url: String, actionType: String) {
        // The URL is built only inside the token callback, so the page opens only when a token
        // arrives. A null aid is sent as an empty parameter, and with no current activity nothing
        // opens.
        AccountModule.currentCookieToken { token ->
            val uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("aid", AccountModule.currentAid() ?: "")
                .appendQueryParameter("cookie_token", token)
                .appendQueryParameter("action_type", actionType)
                .build()
            SDKConfig.getInstance().activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
