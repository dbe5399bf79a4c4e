package com.landaren.combo.interf

/**
 * The share module ("share").
 */
interface IShareModule {

    /**
     * The answer to one share: code 0 on success, msg, and extra data such as the platform
     * number and the share type.
     */
    interface IShareCallback {
        /**
         * extra may be empty; each pair is a key and its value.
         */
        fun onShareResult(code: Int, msg: String, vararg extra: Pair<String, Any>)
    }
}
