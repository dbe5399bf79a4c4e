package com.landaren.combo.framework

import com.landaren.combo.interf.IAttributionModuleInternal
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IDnsModuleInternal
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.INoticeModuleInternal
import com.landaren.combo.interf.IOAIDModuleInternal
import com.landaren.combo.interf.IPayPlatformModuleInternal
import com.landaren.combo.interf.IPerformanceModuleInternal
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IVoxModuleInternal
import com.landaren.combo.interf.IWebViewModuleInternal
import com.landaren.combo.interf.IWidgetModuleInternal

/**
 * The modules the start loaded, by key, for the SDK's own code. An accessor answers null when its
 * module is not in this build.
 */
object ComboInternal {

    /**
     * Filled by ComboFramework.start in load order, under the keys the factory names.
     */
    internal val modules = LinkedHashMap<String, Any>()

    /**
     * ComboFramework.invoke asks these in order, and the first to return true stops the call.
     */
    internal val interceptors = mutableListOf<IInvokeInterceptor>()

    /**
     * Nothing removes or dedupes interceptors, so adding the same one twice means it is asked
     * twice.
     */
    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        interceptors.add(interceptor)
    }

    /**
     * Each accessor uses as?, so a missing key and a module lacking the interface both give null.
     */
    fun dnsInternal(): IDnsModuleInternal? = modules["net"] as? IDnsModuleInternal

    fun webViewInternal(): IWebViewModuleInternal? = modules["web"] as? IWebViewModuleInternal

    fun launchInternal(): ILaunchModuleInternal? = modules["launch"] as? ILaunchModuleInternal

    /** The APM module ("apm"), which measures the SDK's actions. */
    fun performanceModule(): IPerformanceModuleInternal? = modules["apm"] as? IPerformanceModuleInternal

    fun attributionInternal(): IAttributionModuleInternal? = modules["attribution"] as? IAttributionModuleInternal

    /** The OAID module ("oaid"), which tells how long the OAID may take. */
    fun oaidInternal(): IOAIDModuleInternal? = modules["oaid"] as? IOAIDModuleInternal

    /** The ad-report (consent) module: the factory names none, so this build has none. */
    fun adReportInternal(): Any? = modules["ad_report"]

    /** The loaded modules that follow the game's lifecycle (init, enter, exit). */
    fun gameLifecycles(): List<IGameLifecycle> = modules.values.filterIsInstance<IGameLifecycle>()

    // The login module's: its own channel, and the modules it tells of the account's events.
    fun accountChannelInternal(): IChannelModule = modules["login"] as IChannelModule

    fun widgetModuleInternal(): IWidgetModuleInternal? = modules["widget"] as? IWidgetModuleInternal

    fun noticeInternal(): INoticeModuleInternal? = modules["notice"] as? INoticeModuleInternal

    fun payPlatformInternal(): IPayPlatformModuleInternal? = modules["pay"] as? IPayPlatformModuleInternal

    fun uaInternal(): IUAModule? = modules["user_agreement"] as? IUAModule

    fun voxInternal(): IVoxModuleInternal? = modules["vox"] as? IVoxModuleInternal
}
