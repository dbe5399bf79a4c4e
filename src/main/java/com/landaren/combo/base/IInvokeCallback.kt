package com.landaren.combo.base

/**
 * The answer to one asynchronous call of the game.
 */
interface IInvokeCallback {
    fun callback(code: Int, msg: String)

    /**
     * msg and data may be null only in this form; the two-argument form requires a message.
     */
    fun callback(code: Int, msg: String?, data: Any?)

    fun callbackSuccess(msg: String)

    fun callbackSuccess(msg: String, data: Any?)
}
