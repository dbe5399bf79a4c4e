/*
 * Builds one JSON answer per call and hands it to FrameworkHandler with the index, module and
 * function name. Every overload funnels into callback(code, msg, data), where the index check
 * lives.
 */
package com.landaren.combo.framework

import com.google.gson.Gson
import com.landaren.combo.base.IInvokeCallback
import com.torvinor.framework.base.FrameworkHandler
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Sends {"ret":code,"msg":msg[,"data":data]} back to the game for the call numbered index. A
 * negative index means the game expects no answer.
 */
class DefaultInvokeCallback(
    private val index: Int,
    private val functionName: String,
    private val module: String
) : IInvokeCallback {

    override fun callback(code: Int, msg: String) {
        callback(code, msg, null)
    }

    override fun callback(code: Int, msg: String?, data: Any?) {
        if (index < 0) {
            return
        }
        val result = JSONObject()
        result.put("ret", code)
        // A null msg becomes "" so the answer always carries msg.
        result.put("msg", msg ?: "")
        if (data != null) {
            result.put("data", toJsonValue(data))
        }
        FrameworkHandler.instance.invokeCallback(index, module, functionName, result.toString())
    }

    override fun callbackSuccess(msg: String) {
        callback(0, msg, null)
    }

    override fun callbackSuccess(msg: String, data: Any?) {
        callback(0, msg, data)
    }

    /**
     * Values that org.json holds natively pass through. Anything else goes through Gson to JSON
     * text and back to a JSONObject, JSONArray or primitive, so it nests as JSON rather than as a
     * quoted string.
     */
    private fun toJsonValue(data: Any): Any = when (data) {
        is JSONObject, is JSONArray, is String, is Number, is Boolean -> data
        else -> JSONTokener(Gson().toJson(data)).nextValue()
    }
}
