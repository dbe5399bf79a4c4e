/*
 * Holds the process-wide device fingerprint and drives how it is obtained. After init supplies a
 * Context, generateWithConfig fetches a server config, settles on a seed (saved, read from another
 * listed app's content provider, or newly made) and requests a fingerprint. Successes with a value
 * go through updateDeviceId, which caches the value in memory and preferences and then notifies
 * listeners. Failures go through requestError instead. obtain reads memory, then preferences, and
 * otherwise falls back to a 10-digit placeholder, so it never returns an empty string.
 */
package com.landaren.combo.devicefingerprint

import android.content.Context
import android.net.Uri
import com.landaren.combo.devicefingerprint.bean.ConfigInfo
import org.json.JSONObject

object DeviceUniqueIdentifier {
    /**
     * Must be set by init before obtain, requestError or a config success callback runs; each of
     * these throws RuntimeException while it is null.
     */
    internal var context: Context? = null
    private var deviceFingerprint = ""
    /**
     * A listener registered twice is called twice, and unregistering removes only one occurrence,
     * since ArrayList allows duplicates.
     */
    private val fingerprintChangedListeners = ArrayList<OnFingerprintChangedListener>()
    private var config: Config? = null

    fun init(context: Context) {
        DeviceUniqueIdentifier.context = context
    }

    fun generateWithConfig(config: Config) {
        DeviceUniqueIdentifier.config = config
        NetEngine.env = config.env
        FingerprintService.loadPropertiesList(config.platform,
            object : NetEngine.DefaultCommonCallback<ConfigInfo>() {
                override fun onSuccess(response: ConfigInfo) {
                    // The context is checked only when the config response arrives, so init may
                    // follow generateWithConfig as long as it runs before the response does.
                    val context = context
                        ?: throw RuntimeException("please call DeviceUniqueIdentifier#init first.")
                    //让所有的apk都序列化为一份
                    val seedIdObj = requireSeedId(context, response)
                    val seedObj = JSONObject(seedIdObj)
                    val seedId = seedObj.optString("seedId")
                    val seedTime = seedObj.optString("seedTime")
                    fetchFingerprint(
                        context,
                        config.deviceId,
                        seedId,
                        seedTime,
                        config.platform,
                        config.appName,
                        response.propertiesList
                    )
                }

                // A failed config request stores an 11-digit error ID unless a saved value of 11
                // or more characters already exists.
                override fun onFailure(exception: Exception) {
                    super.onFailure(exception)
                    requestError()
                }
            })
    }

    fun obtain(): String {
        val context = context
            ?: throw RuntimeException("please call DeviceUniqueIdentifier#init first.")
        // An empty string here means nothing has been loaded into memory yet.
        return if (deviceFingerprint != "") {
            deviceFingerprint
        } else {
            val fromSp = DeviceFingerprintSharedPreferences.getDeviceFingerprint(context)
            if (fromSp == null || fromSp == "") {
                updateDeviceId(
                    context,
                    DeviceFingerprintSharedPreferences.newDefaultDeviceId()
                )
            } else {
                deviceFingerprint = fromSp
            }
            deviceFingerprint
        }
    }

    fun registerFingerprintChangeListener(listener: OnFingerprintChangedListener) {
        fingerprintChangedListeners.add(listener)
    }

    fun unregisterFingerprintChangeListener(listener: OnFingerprintChangedListener) {
        fingerprintChangedListeners.remove(listener)
    }

    internal fun fetchFingerprint(
        context: Context,
        deviceId: String,
        seedId: String,
        seedTime: String,
        platform: String,
        appName: String,
        propertiesList: ArrayList<String>
    ) {
        FingerprintService.fetchFingerprint(
            context,
            deviceId,
            seedId,
            seedTime,
            platform,
            appName,
            propertiesList,
            object : NetEngine.DefaultCommonCallback<String>() {
                override fun onSuccess(response: String) {
                    // An empty device_fp from the server leaves the current fingerprint and
                    // listeners untouched.
                    if (response != "") {
                        updateDeviceId(context, response)
                    }
                }

                override fun onFailure(exception: Exception) {
                    super.onFailure(exception)
                    requestError()
                }
            }
        )
    }

    /**
     * Memory is updated before listeners run, so a listener that calls obtain sees the new value.
     */
    internal fun updateDeviceId(context: Context, id: String) {
        deviceFingerprint = id
        DeviceFingerprintSharedPreferences.saveDeviceFingerprint(
            context,
            deviceFingerprint
        )
        fingerprintChangedListeners.forEach {
            it.onDeviceFingerprintChange(deviceFingerprint)
        }
    }

    /**
     * Resolution order: a saved non-empty seed wins at once, then a seed read from other packages'
     * providers, then a new UUID-based seed. Whichever is chosen is saved, so later calls stop at
     * the first step.
     */
    internal fun requireSeedId(context: Context, response: ConfigInfo): String {
        val savedSeedIdObj = DeviceFingerprintSharedPreferences.getSeedId(context)
        if (savedSeedIdObj != null && savedSeedIdObj != "") {
            return savedSeedIdObj
        }
        var seedIdObj = ""
        response.packageNameList.forEach {
            // The app's own package is skipped, since its own seed was already checked in
            // preferences.
            if (it == context.packageName) return@forEach
            val uri = Uri.parse("content://$it.devicefingerprint/seedId")
            // A null cursor or an empty one skips the package. The loop keeps going after a hit,
            // so the last listed package that returns a row decides the seed.
            context.contentResolver.query(uri, null, null, null, null)?.let { cursor ->
                if (cursor.count == 0) {
                    cursor.close()
                    return@forEach
                }
                // Only the first row's "seedId" column is read.
                cursor.moveToNext()
                seedIdObj = cursor.getString(cursor.getColumnIndex("seedId"))
                cursor.close()
            }
        }
        if (seedIdObj == "") {
            seedIdObj = DeviceFingerprintSharedPreferences.newSeedId()
        }
        DeviceFingerprintSharedPreferences.saveSeedId(context, seedIdObj)
        return seedIdObj
    }

    internal fun requestError() {
        val context = context
            ?: throw RuntimeException("please call DeviceUniqueIdentifier#init first.")
        val fromSp = DeviceFingerprintSharedPreferences.getDeviceFingerprint(context) ?: ""
        // Defaults are 10 digits and error IDs 11, so this threshold decides what to replace. A
        // missing or empty value, or a saved 10-digit default such as 4821930475, becomes a new
        // 11-digit error ID. Any saved value of 11 or more characters is kept.
        if (fromSp.length < 11) {
            updateDeviceId(
                context,
                DeviceFingerprintSharedPreferences.newErrorDeviceId()
            )
        }
    }

    interface OnFingerprintChangedListener {
        fun onDeviceFingerprintChange(deviceFingerprint: String)
    }

    class Config(
        val appName: String,
        val deviceId: String,
        val platform: String,
        val env: Env
    )

    /**
     * appName is required, while deviceId defaults to empty, platform to "2" and env to RELEASE.
     */
    class ConfigBuilder(private val appName: String) {
        var deviceId: String = ""
            private set
        var platform: String = "2"
            private set
        var env: Env = Env.RELEASE
            private set

        fun deviceId(deviceId: String): ConfigBuilder {
            this.deviceId = deviceId
            return this
        }

        fun platform(platform: String): ConfigBuilder {
            this.platform = platform
            return this
        }

        fun env(env: Env): ConfigBuilder {
            this.env = env
            return this
        }

        fun build(): Config {
            return Config(appName, deviceId, platform, env)
        }
    }
}
