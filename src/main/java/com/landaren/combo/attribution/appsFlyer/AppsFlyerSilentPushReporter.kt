package com.landaren.combo.attribution.appsFlyer

import com.landaren.combo.config.ConfigCenter

/**
 * AppsFlyer's uninstall measurement, which rides on silent pushes to the app's push token.
 */
object AppsFlyerSilentPushReporter {
    /** True when the product config turns uninstall reporting off (disable_uninstall_report). */
    fun disableUninstallReport(): Boolean =
        ConfigCenter.prodConfig().getConfig()["disable_uninstall_report"] == true
}
