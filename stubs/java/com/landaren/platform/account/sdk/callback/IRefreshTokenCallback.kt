// Stand-in for the account SDK's answer to a cookie token refresh.
package com.landaren.platform.account.sdk.callback

interface IRefreshTokenCallback {
    fun onSuccess(token: String)

    fun onFailed(code: Int, msg: String)
}
