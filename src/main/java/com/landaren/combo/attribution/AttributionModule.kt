/*
 * Connects the game's lifecycle and report calls to two attribution backends: AppsFlyer, through
 * AppsFlyerHandler, and the aerial SDK, through AerialProxy.aerial. Every call to the aerial SDK
 * is skipped while AerialProxy.aerial is null. init registers a config-ready callback, and aerial
 * starts only once that callback has set enable and the game has either finished init (domestic,
 * after an OAID wait) or logged in (overseas). The isInitAerial flag keeps realInit to one run
 * until a logout calls disableAerial. Every report goes through reportAttributionInner, which
 * merges the caller's params with common fields, while Dispatcher maps the game's string function
 * names onto these methods.
 */
package com.landaren.combo.attribution

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.appsflyer.AppsFlyerLib
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.InstallTimeUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaren.aerial.core.AerialConfig
import com.landaren.aerial.core.SDKParam
import com.landaren.aerial.core.api.AbstractParamProvider
import com.landaren.aerial.core.api.IAerialEventListener
import com.landaren.aerial.core.api.IExtraParamProvider
import com.landaren.aerial.core.bean.InternalReportEvent
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.attribution.appsFlyer.AppsFlyerHandler
import com.landaren.combo.attribution.appsFlyer.AppsFlyerSilentPushReporter
import com.landaren.combo.attribution.appsFlyer.constant.InternalAppsFlyerEvent
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.combo.attribution.util.AerialProxy
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LaunchTrace
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAttributionModuleInternal
import com.landaren.combo.trace.H5LogProxy
import com.landaren.platform.account.sdk.constant.PorteConst
import com.landaren.platform.sdk.devicefp.IFingerprintChangedListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

object AttributionModule : IAttributionModuleInternal {
    /**
     * Manifest meta-data key that prepareConfig reads to fill appId.
     */
    const val ATTR_APP_ID = "aerial_app_id"
    /**
     * Stays empty when the meta-data is missing; realInit passes it unchanged into SDKParam.
     */
    private var appId = ""
    private var appKey = ""
    private var appSecret = ""
    /**
     * Empty until setEnvironment runs, and passed as-is to the aerial config.
     */
    private var env: String = ""
    /**
     * Defaults to "cn"; setEnvironment switches it to "os" for overseas configs.
     */
    private var area: String = "cn"
    /**
     * Set to 1 only in onConfigReady; onLogin and onGameInitSuccess start aerial only when it is
     * above 0, otherwise they leave the start to onConfigReady.
     */
    private val enable = AtomicInteger(0)
    /**
     * Set only by onGameInitSuccess for domestic configs, so onConfigReady can tell that game init
     * already happened.
     */
    private val isGameInit = AtomicBoolean(false)
    /**
     * Overseas only: true between onLogin and onLogout, read by onConfigReady.
     */
    private val isLogin = AtomicBoolean(false)
    private val isFingerprintListened = AtomicBoolean(false)
    /**
     * Replaced, not chained, by setOnAttributionInit; runs at the end of each realInit that
     * actually initializes aerial.
     */
    private var onAttributionInit: () -> Unit = {}
    /**
     * True from the start of realInit until disableAerial, so repeated start triggers do nothing
     * in between.
     */
    private val isInitAerial = AtomicBoolean(false)
    /**
     * Lets the first reportAttributionInner call of the process be timed as ATTR_FIRST_TIME.
     */
    private var isFirstReport = AtomicBoolean(true)
    override fun setOnAttributionInit(callback: () -> Unit) {
        onAttributionInit = callback
    }

    /**
     * Skips everything when uninstall reporting is disabled; otherwise hands the token to
     * AppsFlyer's uninstall tracking, logs an H5 event and reports event_silent_push_full with the
     * token and its receive time in epoch milliseconds as a string.
     */
    override fun onFCMNewToken(token: String) {
        if (AppsFlyerSilentPushReporter.disableUninstallReport()) {
            return
        }
        AppsFlyerLogUtil.d("Appsflyer onFCMNewToken: $token")
        AppsFlyerLib.getInstance().updateServerUninstallToken(
            ComboApplication.getContext(),
            token
        )
        H5LogProxy.recordEvent(
            hashMapOf(
                "module" to "appsflyer_notify",
                "event" to "receive_new_token"
            )
        )
        reportSilentPushFull(
            hashMapOf(
                "push_token_receive_time" to System.currentTimeMillis()
                    .toString(), "push_token" to token
            )
        )

    }

    override fun startAppsFlyer(isGDPRUser: Boolean, adGranted: Boolean) {
        AppsFlyerHandler.startAppsFlyer(isGDPRUser, adGranted)
    }

    override fun onLogin() {
        // Domestic logins do nothing here; their aerial start comes from onGameInitSuccess.
        if (ConfigCenter.currentConfig().isOversea()) {
            isLogin.set(true)
            // 未接入广告上报模块时默认同意广告上报
            if (ComboInternal.adReportInternal() == null) {
                // Without an ad-report module, AppsFlyer starts as a non-GDPR user with ads
                // granted.
                startAppsFlyer(false, true)
            }

            // If the config is not ready yet, onConfigReady later sees isLogin and calls realInit
            // itself.
            if (enable.get() > 0) {
                val applicationContext = ComboApplication.getContext()
                realInit(applicationContext)
            }
        }
    }

    override fun onLogout() {
        // Stopping AppsFlyer and disabling aerial also clears isInitAerial, so the next login
        // initializes again.
        if (ConfigCenter.currentConfig().isOversea()) {
            isLogin.set(false)
            AppsFlyerHandler.stopAppsFlyer()
            disableAerial()
        }
    }

    override fun init(context: Application) {
        AppsFlyerHandler.initAppsFlyer(context)
        AerialProxy.aerial?.setH5LogReporter(
            { H5LogProxy.recordEvent(it) }
        )

        AerialProxy.aerial?.trackAttribution(
            { event, data -> ComboLog.d("trackAttribution $event: $data") }
        )

        // Runs synchronously before the config-ready callback is registered, and enable becomes
        // positive only in that callback, so appId is filled before any realInit can read it.
        prepareConfig(context)
        val prodConfig = ConfigCenter.prodConfig()
        // Aerial starts only when both the config is ready and the game init has succeeded
        // (overseas: the user has logged in); whichever of the two happens second starts it.
        prodConfig.registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun onConfigReady() {
                enable.set(1)
                // Overseas configs never set isGameInit (onGameInitSuccess returns early), so for
                // them only the isLogin branch can fire.
                if (isGameInit.get()) {
                    initAerial(context)
                } else if (isLogin.get()) {
                    realInit(context)
                }
            }
        })
    }

    // 等待 OAID 获取超时后再初始化 aerial
    private fun initAerial(context: Context) {
        // The delay gives OAID retrieval time to finish: the OAID module's oaidExpireTime in
        // milliseconds, or 3000 ms when no OAID module is present, so without one realInit runs 3
        // s later on the main thread.
        val mainHandle = Handler(Looper.getMainLooper())
        val internalOaid = ComboInternal.oaidInternal()
        val delay = internalOaid?.oaidExpireTime ?: 3000L
        mainHandle.postDelayed({
            realInit(context)
        }, delay)
    }

    private fun realInit(context: Context) {
        // Later calls are no-ops until disableAerial resets the flag.
        if (!isInitAerial.get()) {
            val performanceModuleInternal = ComboInternal.performanceModule()
            // Paired with onActionEnd("ATTR_INIT") in the onInitFinish listener below, timing the
            // SDK start.
            performanceModuleInternal?.onActionStart(
                "ATTR_INIT",
                "NET"
            )

            // Set before the SDK is built so that start triggers arriving during this run skip it.
            isInitAerial.set(true)
            // Providers return the current value each time getValue is called rather than a string
            // fixed at init.
            val deviceFpProvider: IExtraParamProvider = object : AbstractParamProvider() {
                override val key = "device_fp"

                override fun getValue(): String? {
                    return DeviceFPProxy.instance?.getDeviceFP()
                }
            }
            val launchTraceIdProvider: IExtraParamProvider = object : AbstractParamProvider() {
                override val key = "launch_trace_id"

                override fun getValue(): String? {
                    return LaunchTrace.getLaunchTraceId()
                }
            }
            val installTimeProvider = object : AbstractParamProvider() {
                // Same key that reportAttributionInvoke and installTimeParam use for report maps.
                override val key = INSTALL_TIME

                override fun getValue(): String? {
                    return InstallTimeUtils.getInstallTimeString(context)
                }
            }

            // The config carries the three providers, SDKParam built from appId, the launch trace
            // id, area, env and log level 3; area and env are whatever setEnvironment left, or
            // "cn" and "" if it never ran.
            val configBuilder = AerialConfig.Builder(
                context,
                arrayListOf(
                    deviceFpProvider,
                    launchTraceIdProvider,
                    installTimeProvider
                ),
                SDKParam(appId)
            )
                .setLaunchTraceId(LaunchTrace.getLaunchTraceId())
                .setArea(area)
                .setEnv(env)
                .setLogLevel(3)
                .registerListener(object : IAerialEventListener {
                    override fun onInitFinish() {
                        ComboInternal.performanceModule()?.onActionEnd("ATTR_INIT")
                    }
                })


            val config = configBuilder.build()

            AerialProxy.aerial?.init(config)


            // Registered once per process: a later init after a logout reuses the listener.
            if (isFingerprintListened.compareAndSet(false, true)) DeviceFPProxy.instance?.registerFingerprintChangeListener(
                object : IFingerprintChangedListener {
                    override fun onFingerprintChanged(deviceFp: String) {
                        // Pushes a new fingerprint under the same "device_fp" key as the provider
                        // above.
                        AerialProxy.aerial?.updateProviderValue("device_fp", deviceFp)
                    }
                }
            )

            // Replays CPS values that setCpsInfo cached before aerial existed; an empty string
            // means none was set.
            if (cps.isNotEmpty()) {
                AerialProxy.aerial?.updateProviderValue(
                    "cps",
                    cps
                )
            }

            if (registerCps.isNotEmpty()) {
                AerialProxy.aerial?.updateProviderValue(
                    "register_cps",
                    registerCps
                )
            }

            // Runs after the SDK init call, once for each realInit run that gets past the guard.
            onAttributionInit.invoke()
        }

    }

    private fun disableAerial() {
        // Disabling and then clearing the flag lets the next realInit run a full init again.
        AerialProxy.aerial?.disable()
        isInitAerial.set(false)
    }


    private fun prepareConfig(context: Context) {
        try {
            context.apply {
                // 从 manifest 的 meta-data 读取 aerial app id
                val appInfo =
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                // If the manifest has no meta-data, metaData is null and the resulting exception
                // is caught below, leaving appId empty.
                val appIdStr = appInfo.metaData.getString(ATTR_APP_ID)
                if (appIdStr.isNullOrEmpty()) {
                    ComboLog.d("aerial app id is empty!")
                } else {
                    appId = appIdStr
                }
            }

        } catch (e: Exception) {
            ComboLog.w(e)
        }
    }

    override fun onGameInitStart() {

    }

    override fun onGameInitSuccess() {
        // Overseas starts are tied to login instead of game init.
        if (ConfigCenter.currentConfig().isOversea()) {
            return
        }

        isGameInit.set(true)
        if (enable.get() > 0) {
            val applicationContext = ComboApplication.getContext()
            // If the config is not ready yet, onConfigReady calls initAerial later because
            // isGameInit is now set.
            initAerial(applicationContext)
        }
    }

    override fun onGameEnter(userId: String, region: String) {
        // Server entry goes to aerial with the default-event flag "1" and to AppsFlyer without
        // params.
        reportAttributionInner(InternalReportEvent.EVENT_SERVER_ENTRY.eventName)
        AppsFlyerHandler.logEvent(eventName = InternalAppsFlyerEvent.EVENT_SERVER_ENTRY.eventName)
    }

    override fun onGameReconnection() {

    }

    override fun onGameExit() {

    }

    override fun setEnvironment(env: Int) {
        // Mapping: 1 or 3 gives sand, 4 or 5 gives prev, 6 or 7 gives dev, and any other value,
        // such as 0 or 2, gives prod.
        when (env) {
            1, 3 -> {
                this.env = "sand"
            }

            4, 5 -> {
                this.env = "prev"
            }

            6, 7 -> {
                this.env = "dev"
            }

            else -> {
                this.env = "prod"
            }
        }

        // Area comes from the current config, not from the env number.
        area = if (ConfigCenter.currentConfig().isOversea()) {
            "os"
        } else {
            "cn"
        }

        // AppsFlyer receives the same env string as aerial.
        AppsFlyerHandler.setEnv(this.env)
    }

    override fun setLanguage(lang: String) {
    }

    // 解析 JSON 参数并上报，只保留字符串类型的值
    fun reportAttributionInvoke(params: String?) {
        // AppsFlyer gets the raw JSON string before any parsing or filtering.
        AppsFlyerHandler.logEvent(params)
        if (enable.get() < 0) {
            return
        }

        // Null params or malformed JSON give a null uid rather than an exception.
        val uid = try {
            params?.let { JSONObject(it) }?.optString("uid")
        } catch (e: Exception) {
            null
        }

        // If toMaps yields null, nothing is added and an empty map is reported.
        val map = GsonUtils.toMaps(params)?.apply {
            put("gamebiz", SDKInfo.gameBiz())
            put("aid", SDKData.getInstance().userData?.openId ?: "")
            InstallTimeUtils.getInstallTimeString(ComboApplication.getContext())?.let {
                put(INSTALL_TIME, it)
            }
            if (!uid.isNullOrEmpty()) {
                // A non-empty uid from the caller wins; {"uid":"42"} keeps 42, while {"uid":""} or
                // no uid falls back to the role id.
                put("uid", uid)
            } else {
                put("uid", SDKData.getInstance().gameData.roleId)
            }
        }

        // Values that are not String are dropped, which is what makes the cast on the next line
        // hold.
        val eventParam = map?.filterValues { it is String } ?: emptyMap()
        AerialProxy.aerial?.reportAttribution(eventParam as Map<String, String>)
    }

    override fun reportAttribution(eventName: String, params: Map<String, String>) {
        AppsFlyerHandler.logEvent(eventName, params)
        // isDefault false marks caller-named events with isdefaultevent "0".
        reportAttributionInner(eventName, params, false)
    }

    private fun reportAttributionInner(
        eventName: String,
        params: Map<String, String> = emptyMap(),
        isDefault: Boolean = true
    ) {
        if (enable.get() < 0) {
            return
        }

        var isFirstReportCall = false
        // Read and then cleared so that only this first call starts and ends the ATTR_FIRST_TIME
        // timing.
        if (isFirstReport.get()) {
            isFirstReport.set(false)
            isFirstReportCall = true

            val performanceModuleInternal = ComboInternal.performanceModule()
            performanceModuleInternal?.onActionStart(
                "ATTR_FIRST_TIME",
                "LOCAL"
            )
        }

        // With map plus, right-hand keys win, so a caller's event_name, isdefaultevent, gamebiz,
        // aid or uid is overwritten; for example {"uid":"x"} is reported with the role id.
        // install_time is added only when it is known.
        val map = params + mapOf(
            EVENT_NAME to eventName,
            "isdefaultevent" to if (isDefault) "1" else "0",
            "gamebiz" to SDKInfo.gameBiz(),
            "aid" to (SDKData.getInstance().userData?.openId ?: ""),
            "uid" to SDKData.getInstance().gameData.roleId
        ) + installTimeParam()


        AerialProxy.aerial?.reportAttribution(
            map
        )

        // Ends the first-report timing after the map has been handed to aerial.
        if (isFirstReportCall) {
            val performanceModuleInternal = ComboInternal.performanceModule()
            performanceModuleInternal?.onActionEnd("ATTR_FIRST_TIME")

        }
    }

    override fun reportLogin(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_LOGIN.eventName, params)
        // AppsFlyer's login event carries only aid, not the caller's params.
        AppsFlyerHandler.logEvent(
            mapOf("aid" to (SDKData.getInstance().userData?.openId ?: "")),
            InternalAppsFlyerEvent.EVENT_LOGIN.eventName
        )
    }

    override fun reportPay(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_PAY_SUCCESS.eventName, params)
        AppsFlyerHandler.logEvent(eventName = InternalAppsFlyerEvent.EVENT_PAY_SUCCESS.eventName)
    }

    override fun reportOrder(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_CREATE_ORDER.eventName, params)
        AppsFlyerHandler.logEvent(eventName = InternalAppsFlyerEvent.EVENT_CREATE_ORDER.eventName)
    }

    override fun reportSilentPushFull(params: Map<String, String>) {
        // Silent-push data goes to aerial only; AppsFlyer gets no event here.
        reportAttributionInner("event_silent_push_full", params)
    }

    override fun reportConsent(params: Map<String, String>) {
        // Consent params go to both backends unchanged.
        reportAttributionInner(InternalReportEvent.EVENT_FIREBASE_CONSENT.eventName, params)
        AppsFlyerHandler.logEvent(
            params,
            InternalAppsFlyerEvent.EVENT_FIREBASE_CONSENT.eventName
        )
    }

    /**
     * Cached so that realInit can replay values that arrived before aerial was initialized.
     */
    private var cps = ""
    private var registerCps = ""

    override fun setCpsInfo(registerCps: String?, cps: String?) {
        // Null or empty values are ignored and keep the previously cached value; non-empty ones
        // are cached and also pushed at once.
        if (!registerCps.isNullOrEmpty()) {
            this.registerCps = registerCps
            AerialProxy.aerial?.updateProviderValue(
                "register_cps",
                registerCps
            )
        }
        if (!cps.isNullOrEmpty()) {
            this.cps = cps
            AerialProxy.aerial?.updateProviderValue(
                "cps",
                cps
            )
        }
    }

    override fun updateProviderValue(key: String, value: String) {
        AerialProxy.aerial?.updateProviderValue(key, value)
    }

    override fun updateProviderValueInWhiteList(key: String, value: String) {
        AerialProxy.aerial?.updateProviderValueInWhiteList(key, value)
    }

    /**
     * Returns an empty map when the install time is unknown, so the plus in reportAttributionInner
     * adds nothing.
     */
    private fun installTimeParam(): Map<String, String> {
        val applicationContext = ComboApplication.getContext()
        val installTime = InstallTimeUtils.getInstallTimeString(applicationContext)
        return if (installTime == null) {
            emptyMap()
        } else {
            mapOf(INSTALL_TIME to installTime)
        }
    }

    override fun setDouyinAttributionParams() {
        // Does nothing unless cloud-game device info exists.
        val deviceInfo = SDKInfo.getCloudGameDeviceInfo()
        if (deviceInfo != null) {
            // Goes through the registered attribution module and returns when there is none.
            val updater = ComboInternal.attributionInternal() ?: return
            updater.updateProviderValue(
                "channel_subid",
                SDKInfo.subChannelId().toString()
            )
            deviceInfo.res?.let {
                updater.updateProviderValueInWhiteList("resolution", it)
            }
            deviceInfo.did?.let {
                updater.updateProviderValueInWhiteList("deviceid", it)
            }
            deviceInfo.ua?.let {
                updater.updateProviderValueInWhiteList("ua", it)
            }
            // The Android cloud client sends its androidid and oaid; any other client type is
            // reported as iOS, with androidid and oaid blanked and its idfa sent under
            // idfa_douyin.
            if (SDKInfo.clientType == PorteConst.CLIENT_DOUYIN_CLOUD_ANDROID) {
                updater.updateProviderValueInWhiteList("os", "Android")
                deviceInfo.androidId?.let {
                    updater.updateProviderValueInWhiteList("androidid", it)
                }
                deviceInfo.oaid?.let {
                    updater.updateProviderValueInWhiteList("oaid", it)
                }
            } else {
                updater.updateProviderValueInWhiteList("os", "iOS")
                updater.updateProviderValueInWhiteList("androidid", "")
                updater.updateProviderValueInWhiteList("oaid", "")
                deviceInfo.idfa?.let {
                    updater.updateProviderValueInWhiteList("idfa_douyin", it)
                }
            }
        }
    }

    /**
     * These three FUNC_ names are the functionName values matched by Dispatcher.invoke.
     */
    const val FUNC_SET_CPS_INFO = "set_cps_info"

    const val FUNC_REGISTER_KIBANA_REPORTER = "register_kibana_reporter"
    const val FUNC_REPORT_ATTRIBUTION = "report_event"
    /**
     * Key that reportAttributionInner uses to put the event name into each report map.
     */
    const val EVENT_NAME = "event_name"
    const val EVENT_DETAIL = "event_detail"
    const val HO_YO_LINK_LAUNCH_URI = "launch_app_uri"
    const val INSTALL_TIME = "install_time"
    const val FIREBASE_APP_INSTANCE_ID_KEY = "combo-firebase-instance-id"

    /**
     * The game's calls: report_event takes the event JSON, set_cps_info {"register_cps","cps"},
     * register_kibana_reporter hands the attribution SDK's logs to the SDK's log (kibana). None
     * answers; an unknown function answers -10.
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            when (functionName) {
                FUNC_REPORT_ATTRIBUTION -> reportAttributionInvoke(params)
                FUNC_SET_CPS_INFO -> {
                    // Null or malformed params become an empty object; optString then returns ""
                    // for the missing keys, and setCpsInfo ignores empty values, so bad input
                    // changes nothing.
                    val json = try {
                        JSONObject(params ?: "")
                    } catch (e: Exception) {
                        JSONObject()
                    }
                    setCpsInfo(json.optString("register_cps"), json.optString("cps"))
                }
                // Installs the same log reporter that init sets.
                FUNC_REGISTER_KIBANA_REPORTER -> AerialProxy.aerial?.setH5LogReporter { H5LogProxy.recordEvent(it) }
                else -> DefaultInvokeCallback(index, functionName, "attribution")
                    .callback(-10, "no such method: $functionName found in combo.")
            }
        }

        /**
         * Every name gets an error answer here, for example {"ret":"-10","msg":"no such method: x
         * found in …"}, with ret as a string.
         */
        override fun invokeReturn(functionName: String, params: String?): String =
            "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
    }
}
