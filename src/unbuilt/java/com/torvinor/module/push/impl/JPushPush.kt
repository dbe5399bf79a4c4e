package com.torvinor.module.push.impl

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback

import org.json.JSONObject

/**
 * Holds the push module's bridge entry points. Both take a method name and optional params as a
 * string.
 */
internal object JPushPush {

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
            // Null params become an empty string, so every handler below always receives a
            // non-null string.
            val safeParams = params ?: ""
            // Unparseable input falls back to an empty object instead of throwing. This includes
            // the empty string from a null param.
            val paramJson: JSONObject = try {
                JSONObject(safeParams)
            } catch (e: Exception) {
                JSONObject()
            }
            // Only the tag and alias calls get a callback bound to the caller's index. The three
            // local-notification calls send no reply.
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
                    // A negative index means the caller wants no reply. Only a non-negative index
                    // gets the -10 "no such method" callback.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "", "").callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        /**
         * The synchronous path has no supported names.
         */
        override fun invokeReturn(functionName: String, params: String?): String? {
            val safeParams = params ?: ""
            val paramJson: JSONObject = try {
                JSONObject(safeParams)
            } catch (e: Exception) {
                JSONObject()
            }
            // Every name returns this -10 error JSON. Here "ret" is the string "-10", while the
            // async path passes the integer -10.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }
}
