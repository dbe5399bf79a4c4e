/*
 * Reads the app's first install time from the package manager, turns it from milliseconds into
 * seconds and caches it in a shared field so later calls skip the lookup. The string form calls
 * the same getter and yields null when that time is not positive. Both methods first hand the call
 * to m__m when it is set and reports their index as redirected.
 */
package com.torvinor.framework.utils

import android.content.Context
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object InstallTimeUtils {

    @JvmField
    var installTimeSeconds: Long? = null
    const val MILLIS_PER_SECOND = 1000L

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 获取App的安装时间
     *
     * @param context   上下文
     * @return 安装时间(seconds）如果获取失败，返回0
     */
    fun getInstallTime(context: Context): Long {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, context) as Long
        }
        if (installTimeSeconds != null) {
            return installTimeSeconds!!
        }
        // Integer division drops the leftover milliseconds, e.g. 5,999 ms gives 5 s.
        installTimeSeconds = try {
            context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).firstInstallTime / MILLIS_PER_SECOND
        } catch (e: Exception) {
            ComboLog.w(e)
            0L
        }
        return installTimeSeconds!!
    }

    /**
     * 获取App的安装时间的字符串
     *
     * @param context   上下文
     * @return 安装时间字符串, 如果获取失败，返回null
     */
    fun getInstallTimeString(context: Context): String? {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(1, this, context) as String?
        }
        val installTime = getInstallTime(context)
        // A failed lookup cached as 0 comes out here as null.
        return if (installTime > 0) installTime.toString() else null
    }
}
