package com.landaren.combo.attribution.appsFlyer

import android.app.Application
import com.appsflyer.AppsFlyerLib
import com.landaren.combo.attribution.AttributionModule
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import org.json.JSONObject

/**
 * Drives the AppsFlyer SDK: its start once the user's consent allows it, its stop, and the
 * events logged to it.
 */
object AppsFlyerHandler {

    /**
     * Stays null until initAppsFlyer runs; start, stop and logEvent pass whatever value is held.
     */
    private var application: Application? = null

    fun initAppsFlyer(application: Application) {
        this.application = application
        AppsFlyerLib.getInstance().init(application)
    }

    /**
     * A user under the GDPR is tracked only with their consent to ads.
     */
    fun startAppsFlyer(isGDPRUser: Boolean, adGranted: Boolean) {
        // A non-GDPR user is started whatever adGranted says.
        if (isGDPRUser && !adGranted) {
            AppsFlyerLogUtil.d("not started: no ad consent")
            return
        }
        AppsFlyerLib.getInstance().start(application)
    }

    fun stopAppsFlyer() {
        AppsFlyerLib.getInstance().stop(true, application)
    }

    /** Debug logs outside the production environment. */
    fun setEnv(env: String) {
        AppsFlyerLib.getInstance().setDebugLog(env != "prod")
    }

    /**
     * The game's event: {"event_name": name, "event_detail": an object, or its JSON text}.
     */
    fun logEvent(json: String?) {
        val event = try {
            JSONObject(json ?: "")
        } catch (e: Exception) {
            AppsFlyerLogUtil.d("not an event: $json")
            return
        }
        // event_detail may be a nested object or a string holding JSON. Any other type, or a
        // string that does not parse, sends the event with no params.
        val detail = when (val value = event.opt(AttributionModule.EVENT_DETAIL)) {
            is JSONObject -> value
            is String -> runCatching { JSONObject(value) }.getOrNull()
            else -> null
        }
        // Every value becomes text. For example, {"level":5} gives level "5", and a nested object
        // becomes its JSON text.
        val params = detail?.keys()?.asSequence()?.associateWith { detail.get(it).toString() }
        // A missing event_name becomes an empty name, which the overload below drops.
        logEvent(event.optString(AttributionModule.EVENT_NAME), params ?: emptyMap())
    }

    fun logEvent(eventName: String, params: Map<String, String>) {
        if (eventName.isEmpty()) {
            AppsFlyerLogUtil.d("event without a name: $params")
            return
        }
        AppsFlyerLib.getInstance().logEvent(application, eventName, params)
    }

    /**
     * Same as the two-argument form with the order swapped, so callers can pass only eventName.
     */
    fun logEvent(params: Map<String, String> = emptyMap(), eventName: String) {
        logEvent(eventName, params)
    }
}
