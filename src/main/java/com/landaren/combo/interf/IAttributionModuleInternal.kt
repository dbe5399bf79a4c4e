package com.landaren.combo.interf

import android.app.Application

/**
 * The attribution module as the SDK's other modules reach it (ComboInternal.attributionInternal):
 * the reports they make, the consent and push token they hand on, and the game's lifecycle.
 */
interface IAttributionModuleInternal : IGameLifecycle {
    fun init(context: Application)

    fun setOnAttributionInit(callback: () -> Unit)

    fun onFCMNewToken(token: String)

    /**
     * Starts AppsFlyer with the consent state: whether GDPR applies to the user and whether ad use
     * was granted.
     */
    fun startAppsFlyer(isGDPRUser: Boolean, adGranted: Boolean)

    fun onLogin()

    fun onLogout()

    fun setEnvironment(env: Int)

    fun setLanguage(lang: String)

    /**
     * Parameters are string pairs only.
     */
    fun reportAttribution(eventName: String, params: Map<String, String>)

    fun reportLogin(params: Map<String, String>)

    fun reportPay(params: Map<String, String>)

    fun reportOrder(params: Map<String, String>)

    fun reportSilentPushFull(params: Map<String, String>)

    fun reportConsent(params: Map<String, String>)

    /**
     * Either cps value may be null.
     */
    fun setCpsInfo(registerCps: String?, cps: String?)

    fun updateProviderValue(key: String, value: String)

    fun updateProviderValueInWhiteList(key: String, value: String)

    fun setDouyinAttributionParams()
}
