/*
 * Routes the game's share calls by function name. Initialisation reports whether ShareHandler
 * ended up initialised. Sharing forwards the params and relays each result, and any other name
 * answers -10. Every call answers through a DefaultInvokeCallback that is bound to the call's
 * index and the "share" module.
 */
package com.torvinor.module.share.sora

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IShareModule
import com.torvinor.module.share.ShareHandler
import com.torvinor.openapi.ComboApplication

/**
 * The share module ("share"): the game's calls to ShareHandler.
 */
object ShareModule : IShareModule {

    /**
     * Routes the game's calls by function name; invokeReturn has none.
     */
    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, index: Int) {
            val cb = DefaultInvokeCallback(index, functionName, "share")
            when (functionName) {
                ShareConst.FuncName.GAME_INIT -> {
                    ShareHandler.instance.init(ComboApplication.getContext())
                    // The outcome of init is read from isInit after it returns, and when isInit
                    // stays false the game gets -1.
                    if (ShareHandler.instance.isInit) {
                        cb.callbackSuccess("share init succeed")
                    } else {
                        cb.callback(-1, "share init failed")
                    }
                }
                ShareConst.FuncName.SHARE -> ShareHandler.instance.share(params, object : IShareModule.IShareCallback {
                    override fun onShareResult(code: Int, msg: String, vararg extra: Pair<String, Any>) {
                        // Extras arrive as pairs and are passed on as a map, so ("id" to 3)
                        // becomes mapOf("id" to 3). With no extras the map is null.
                        cb.callback(code, msg, if (extra.isEmpty()) null else mapOf(*extra))
                    }
                })
                else -> cb.callback(-10, "no such method: $functionName found in combo.")
            }
        }

        /**
         * No function is handled here, so any name yields ret "-10" with this class's name.
         */
        override fun invokeReturn(functionName: String, params: String?): String? =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
    }
}
