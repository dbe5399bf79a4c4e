package com.landaren.combo.interf

/**
 * The user-agreement module ("user_agreement"): shows the agreements a signed-in user must accept.
 */
interface IUAModule {

    interface IUACallback {
        fun onSuccess()

        fun onFailed(code: Int, message: String)
    }

    /**
     * json is the signed-in user's token data as JSON text.
     */
    fun showWithToken(json: String, callback: IUACallback)
}
