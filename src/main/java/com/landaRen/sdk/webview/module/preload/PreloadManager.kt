package com.landaRen.sdk.webview.module.preload

import android.app.Activity
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.common.utils.LogUtils
import com.landaRen.sdk.webview.framework.ContentWebViewHolder
import com.torvinor.support.config.ConfigCenter

/**
 * Preloads, hidden, the activity page of an environment and game, under the name that init
 * reuses (PRELOAD_NAME), so that showing it later finds the page loaded.
 */
object PreloadManager {

    const val PRELOAD_NAME = "preload_webview_name"

    /** The environment's number in server_env_config.json; another text means the current one. */
    var env: String? = null

    var gameBiz: String? = null

    fun load(activity: Activity) {
        // Runs on the UI thread because the holder builds views. The check runs there too, so two
        // calls cannot both create it.
        activity.runOnUiThread {
            if (MiHoYoWebview.cacheContentWebViews.containsKey(PRELOAD_NAME)) {
                LogUtils.d("preload: already loaded")
                return@runOnUiThread
            }
            val holder = ContentWebViewHolder(activity, PRELOAD_NAME)
            // The page loads with the user agent that init gives a new webview.
            if (!MiHoYoWebview.globalUserAgent.isNullOrEmpty()) {
                holder.setUserAgent(MiHoYoWebview.globalUserAgent + (MiHoYoWebview.globalUserAgentAppendValue ?: ""))
            }
            MiHoYoWebview.cacheContentWebViews[PRELOAD_NAME] = holder
            // The preload is registered under its name like any other webview, before its page
            // starts loading.
            MiHoYoWebview.webviewNameList.add(PRELOAD_NAME)
            holder.load(preloadUrl())
        }
    }

    private fun preloadUrl(): String {
        // A null or non-numeric env falls back to the current config's env. A null gameBiz becomes
        // empty.
        val config = ConfigCenter.loadConfig(env?.toIntOrNull() ?: ConfigCenter.currentConfig().env, gameBiz ?: "")
        // activityDomain is joined as it is, so it must end with "/" for preload to be a path
        // segment.
        return "${config.activityDomain}preload?game_biz=${config.gameBiz}"
    }
}
