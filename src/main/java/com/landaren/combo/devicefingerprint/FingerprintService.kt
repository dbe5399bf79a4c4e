/*
 * Makes the two server calls behind the fingerprint. loadPropertiesList GETs a config listing
 * which extension properties to collect and which packages to ask for a seed. fetchFingerprint
 * POSTs the device details and extracts the "device_fp" field. The fetch runs on a new thread
 * through NetEngine's synchronous post, then posts the outcome to the main looper, so the caller's
 * callbacks run on the main thread.
 */
package com.landaren.combo.devicefingerprint

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.landaren.combo.devicefingerprint.bean.ConfigInfo
import org.json.JSONObject

internal object FingerprintService {

    fun loadPropertiesList(
        platform: String,
        callback: NetEngine.CommonCallback<ConfigInfo>
    ) {
        NetEngine.beginGetRequest(
            "/device-fp/api/getExtList?platform=${platform}",
            "",
            callback,
            object : NetEngine.IConverter<String, ConfigInfo> {
                // The GET has no body, so the request converter yields an empty string and the
                // request argument is "".
                override fun requestToString(request: String): String {
                    return ""
                }

                // A missing "ext_list" or "pkg_list" array leaves that list empty instead of
                // failing the parse.
                override fun stringToResponse(response: String): ConfigInfo {
                    val config = ConfigInfo()
                    val finger = JSONObject(response)
                    finger.optJSONArray("ext_list")?.let { list ->
                        for (index in 0 until list.length()) {
                            config.propertiesList.add(list.getString(index))
                        }
                    }
                    finger.optJSONArray("pkg_list")?.let { list ->
                        for (index in 0 until list.length()) {
                            config.packageNameList.add(list.getString(index))
                        }
                    }
                    return config
                }
            }
        )
    }

    fun fetchFingerprint(
        context: Context,
        deviceId: String,
        seedId: String,
        seedTime: String,
        platform: String,
        appName: String,
        extProperties: ArrayList<String>,
        callback: NetEngine.CommonCallback<String>
    ) {
        // Bound to the main looper, so results reach the callback on the main thread whichever
        // thread finished the request.
        val handler = Handler(Looper.getMainLooper())
        val runnable = object : Runnable {
            override fun run() {
                // Collecting properties and the blocking post both run on the new thread, off the
                // caller's thread.
                val map = RequiredParams().processExtensionParams(context, extProperties)
                val json = JSONObject()
                json.apply {
                    put("device_id", deviceId)
                    put("seed_id", seedId)
                    put("seed_time", seedTime)
                    put("platform", platform)
                    // When no fingerprint is saved this value is null, and org.json's put with a
                    // null value leaves "device_fp" out of the body.
                    put("device_fp", DeviceFingerprintSharedPreferences.getDeviceFingerprint(context))
                    put("app_name", appName)
                    // ext_fields is sent as a JSON string nested inside the body, not as an
                    // object.
                    put("ext_fields", JSONObject(map).toString())
                }
                NetEngine.syncPostRequest("/device-fp/api/getFp", json, object : NetEngine.CommonCallback<String> {
                    override fun onSuccess(response: String) {
                        handler.post(
                            object : Runnable {
                                override fun run() {
                                    callback.onSuccess(response)
                                }
                            }
                        )
                    }

                    override fun onFailure(exception: Exception) {
                        handler.post(
                            object : Runnable {
                                override fun run() {
                                    callback.onFailure(exception)
                                }
                            }
                        )
                    }
                }, object : NetEngine.IConverter<JSONObject, String> {
                    override fun requestToString(request: JSONObject): String {
                        return request.toString()
                    }

                    override fun stringToResponse(response: String): String {
                        // optString yields "" when the field is missing, which the caller treats
                        // as no new fingerprint.
                        return JSONObject(response).optString("device_fp")
                    }
                })
            }
        }
        val thread = Thread(runnable)
        thread.start()
    }
}
