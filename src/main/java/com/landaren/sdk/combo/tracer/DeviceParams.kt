/*
 * Reads device, SIM, settings and package details through an application context stored by init,
 * which must run before any getter or lazy value is used. Operator type, debug flag and device
 * name are read again on every call. API level, app label, build fields, screen size and version
 * name are computed on first access and then cached. Missing values are replaced with placeholder
 * strings.
 */
package com.landaren.sdk.combo.tracer

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

object DeviceParams {

    /**
     * Holds the application context, so a short-lived context passed to init is not kept.
     */
    private lateinit var mContext: Context

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    /**
     * Returns a carrier label only for SIM operator codes in the fixed lists. An empty, null or
     * unlisted code, or a missing telephony service, yields "Unknown".
     */
    fun getOperatorType(): String {
        val telephonyManager =
            mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val operator: String? = telephonyManager?.simOperator

        return if (TextUtils.isEmpty(operator)) {
            "Unknown"
        } else {
            when (operator) {
                "46001", "46006", "46009" -> "中国联通"
                "46000", "46002", "46004", "46007" -> "中国移动"
                "46003", "46005", "46011" -> "中国电信"
                else -> "Unknown"
            }
        }
    }

    /**
     * Returns 1 when the setting is above zero and 0 otherwise; a missing setting counts as 0.
     */
    fun isDebugMode(): Int {
        return if (Settings.Secure.getInt(mContext.contentResolver, Settings.Global.ADB_ENABLED,
                0) > 0
        ) {
            1
        } else {
            0
        }
    }

    // 系统蓝牙名
    fun getDeviceName(): String {
        val name: String? =
            Settings.Secure.getString(mContext.contentResolver, "bluetooth_name")
        // An empty or missing name yields lowercase "unknown", unlike the "Unknown" that
        // strOrUnknown returns.
        return if (TextUtils.isEmpty(name)) {
            "unknown"
        } else name!!
    }

    /**
     * Null or empty input becomes "Unknown"; anything else is returned unchanged.
     */
    private fun strOrUnknown(str: String?): String {
        return if (TextUtils.isEmpty(str)) "Unknown" else str!!
    }

    val apiLevel: String by lazy {
        strOrUnknown(Build.VERSION.SDK_INT.toString())
    }

    /**
     * Any exception while reading the label is printed, and the label then falls back to
     * "Unknown".
     */
    val appName: String by lazy {
        var label: String? = null
        try {
            val packageManager = mContext.packageManager
            val applicationInfo = packageManager.getApplicationInfo(mContext.packageName, 0)
            label = packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        strOrUnknown(label)
    }

    val deviceBrand: String by lazy {
        strOrUnknown(Build.BRAND)
    }

    val deviceManufacturer: String by lazy {
        strOrUnknown(Build.MANUFACTURER)
    }

    val deviceModel: String by lazy {
        strOrUnknown(Build.MODEL)
    }

    /**
     * Pixel sizes are read from the display metrics on first access, so a later rotation does not
     * change the cached values.
     */
    val resolutionX: String by lazy {
        mContext.resources.displayMetrics.widthPixels.toString()
    }

    val resolutionY: String by lazy {
        mContext.resources.displayMetrics.heightPixels.toString()
    }

    val versionName: String by lazy {
        var versionName: String? = null
        // Only a missing package is caught; a null versionName also ends up as "Unknown".
        try {
            versionName = mContext.packageManager.getPackageInfo(mContext.packageName,
                0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        strOrUnknown(versionName)
    }
}
