/*
 * Routes string-named push calls to the JPush SDK: Dispatcher maps each function name to a method
 * here. Alias and tag methods go through request, which stores the callback under a fresh sequence
 * number and passes that number to JPush. answer later receives the result for that number and
 * fires the stored callback once. Local-notification methods call JPush directly and send nothing
 * back. init must run before anything else, because each SDK call after it reads the lateinit
 * context.
 */
package com.torvinor.module.push.impl

import android.app.Application
import android.content.Context

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback

import org.json.JSONException
import org.json.JSONObject

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

internal object JPushPush {

    /**
     * Set by init to the Application; reading it before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    /**
     * incrementAndGet runs before each use, so the first sequence is 1 and concurrent calls never
     * share a number.
     */
    private val sequence = AtomicInteger()

    /**
     * The callback of each alias or tag call, by the sequence it gave JPush, until its result.
     */
    private val callbacks = ConcurrentHashMap<Int, DefaultInvokeCallback>()

    fun init(application: Application) {
        context = application
        JPushInterface.init(application)
    }

    /**
     * A params text that is not JSON or has no "alias" throws JSONException inside the block,
     * which request turns into a -1 callback.
     */
    fun setAlias(params: String, cb: DefaultInvokeCallback) =
        request(cb) { JPushInterface.setAlias(context, it, JSONObject(params).getString("alias")) }

    fun deleteAlias(params: String, cb: DefaultInvokeCallback) =
        request(cb) { JPushInterface.deleteAlias(context, it) }

    fun setTags(params: String, cb: DefaultInvokeCallback) =
        request(cb) { JPushInterface.setTags(context, it, tags(params)) }

    fun addTags(params: String, cb: DefaultInvokeCallback) =
        request(cb) { JPushInterface.addTags(context, it, tags(params)) }

    fun getAllTags(params: String, cb: DefaultInvokeCallback) =
        request(cb) { JPushInterface.getAllTags(context, it) }

    fun deleteTags(params: String, cb: DefaultInvokeCallback) =
        request(cb) { JPushInterface.deleteTags(context, it, tags(params)) }

    fun checkTagBindStatus(params: String, cb: DefaultInvokeCallback) =
        request(cb) { JPushInterface.checkTagBindState(context, it, JSONObject(params).getString("tag")) }

    fun clearTags(params: String, cb: DefaultInvokeCallback) =
        request(cb) { JPushInterface.cleanTags(context, it) }

    /**
     * Returns nothing to the caller; a missing id or time is only logged by the action.
     */
    fun addLocalNotification(params: String) = AddLocalNotificationAction(params)()

    /**
     * The id goes through text, so {"notification_id":5} removes 5, but 5.5, "abc" or a missing
     * key all give 0.
     */
    fun removeLocalNotification(params: String) =
        JPushInterface.removeLocalNotification(context, getLongSafe("${json2Map(params)["notification_id"]}"))

    /**
     * params is ignored; all local notifications are cleared.
     */
    fun clearLocalNotification(params: String) = JPushInterface.clearLocalNotifications(context)

    /**
     * The keys of a JSON object text (a JSON null as null); empty when the text is no JSON object.
     */
    fun json2Map(json: String): Map<String, Any?> = try {
        val obj = JSONObject(json)
        // obj.get never yields null for a present key, so JSONObject.NULL is the only null case
        // and it becomes Kotlin null.
        obj.keys().asSequence().associateWith { key -> obj.get(key).takeIf { it != JSONObject.NULL } }
    } catch (e: JSONException) {
        // Empty, malformed or non-object text (such as "[1]") all end here.
        emptyMap()
    }

    /**
     * Only plain integer text parses: "42" gives 42, while "4.2", "null" or digits beyond Long's
     * range give 0.
     */
    fun getLongSafe(value: String): Long = value.toLongOrNull() ?: 0L

    /**
     * Answers the call that gave this result's sequence (JPushResultReceiver hands it on).
     */
    fun answer(message: JPushMessage, data: JSONObject) {
        // remove makes each callback fire at most once; a result with an unknown or already
        // answered sequence is dropped.
        val cb = callbacks.remove(message.sequence) ?: return
        if (message.errorCode == 0) {
            cb.callbackSuccess("success", data)
        } else {
            cb.callback(message.errorCode, "jpush error ${message.errorCode}")
        }
    }

    /**
     * The callback is stored before call runs, so a result delivered before call returns still
     * finds it. Only JSONException from building the SDK arguments is caught: it unregisters the
     * callback and reports -1, e.g. setTags with params "{}" gets "bad params: ...".
     */
    private fun request(cb: DefaultInvokeCallback, call: (Int) -> Unit) {
        val seq = sequence.incrementAndGet()
        callbacks[seq] = cb
        try {
            call(seq)
        } catch (e: JSONException) {
            callbacks.remove(seq)
            cb.callback(-1, "bad params: ${e.message}")
        }
    }

    private fun tags(params: String): Set<String> {
        val array = JSONObject(params).getJSONArray("tags")
        // Keeps array order and drops duplicates: ["a","b","a"] gives {a, b}; a missing "tags"
        // array throws JSONException for request to report.
        return (0 until array.length()).mapTo(LinkedHashSet()) { array.getString(it) }
    }

    /**
     * 按方法名分发 push 模块的调用
     */
    internal object Dispatcher : IComboDispatcher {

        /**
         * sdk调用方式
         */
        override fun invoke(
            functionName: String,
            params: String?,
            index: Int
        ) {
            // A null params becomes "", which the methods that parse params reject with a -1
            // callback and json2Map reads as empty.
            val safeParams = params ?: ""
            // Each alias or tag branch builds a callback from the caller's index and its own
            // function name; the local-notification branches take no callback.
            when (functionName) {
                "set_alias" -> setAlias(
                    safeParams,
                    DefaultInvokeCallback(index, "set_alias", "push")
                )
                "delete_alias" -> deleteAlias(
                    safeParams,
                    DefaultInvokeCallback(index, "delete_alias", "push")
                )
                "set_tags" -> setTags(
                    safeParams,
                    DefaultInvokeCallback(index, "set_tags", "push")
                )
                "add_tags" -> addTags(
                    safeParams,
                    DefaultInvokeCallback(index, "add_tags", "push")
                )
                "get_all_tags" -> getAllTags(
                    safeParams,
                    DefaultInvokeCallback(index, "get_all_tags", "push")
                )
                "delete_tags" -> deleteTags(
                    safeParams,
                    DefaultInvokeCallback(index, "delete_tags", "push")
                )
                "check_tag_bind_state" -> checkTagBindStatus(
                    safeParams,
                    DefaultInvokeCallback(index, "check_tag_bind_state", "push")
                )
                "clean_tags" -> clearTags(
                    safeParams,
                    DefaultInvokeCallback(index, "clean_tags", "push")
                )
                "add_local_notification" -> addLocalNotification(safeParams)
                "remove_local_notification" -> removeLocalNotification(safeParams)
                "clear_local_notification" -> clearLocalNotification(safeParams)

                else -> {
                    // An unknown name gets a -10 reply only when index is non-negative.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "", "").callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String? {
            // Always answers -10, since no function is served synchronously; javaClass.name gives
            // the Dispatcher class name.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }
}
