/*
 * Supplies four lookup tables, each mapping a short key to the fully qualified name of a class:
 * core modules, their dispatchers, extern dispatchers and extern modules. Each method builds and
 * returns a new HashMap on every call, so a caller can change its copy without affecting later
 * calls. The class names are plain strings, so the compiler does not check them. Renaming or
 * moving a target class must be mirrored here by hand.
 */
package com.landaren.combo;

import com.landaren.combo.base.IComboModuleFactory;

import java.util.HashMap;

public class ComboModuleFactoryImpl implements IComboModuleFactory {
    @Override
    public HashMap loadComboModules() {
        // Keys must be unique within a map, because a repeated put silently replaces the earlier
        // class name. HashMap does not keep insertion order, so callers cannot rely on the order
        // listed here.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("net", "com.landaren.combo.dns.CNDnsModule");
        maps.put("pay", "com.torvinor.module.pay.platform.PayPlatformModule");
        maps.put("launch", "com.torvinor.framework.LaunchModule");
        maps.put("user_agreement", "com.torvinor.module.ua.UAModule");
        maps.put("web", "com.landaRen.sdk.WebViewModule");
        maps.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule");
        maps.put("oaid", "com.landaren.oaidkit.OAIDModule");
        maps.put("passport", "com.torvinor.module.passport.platform.PassportPlatformModule");
        maps.put("report", "com.torvinor.framework.module.report.ReportModule");
        maps.put("font-server", "com.torvinor.support.localhttp.FontServerModule");
        maps.put("share", "com.torvinor.module.share.sora.ShareModule");
        maps.put("ugc", "com.landaren.combo.ugc.UgcModule");
        maps.put("hoyolink", "com.torvinor.module.hoyolink.HoYoLinkModule");
        maps.put("push", "com.torvinor.module.push.impl.JPushPush");
        maps.put("info", "com.torvinor.framework.module.info.InfoModule");
        maps.put("inner", "com.torvinor.framework.InnerModule");
        maps.put("login", "com.landaren.combo.account.AccountModule");
        maps.put("attribution", "com.landaren.combo.attribution.AttributionModule");
        maps.put("download", "com.torvinor.module.download.DownloadModule");
        maps.put("notice", "com.torvinor.module.notice.NoticeModule");
        maps.put("all", "com.torvinor.framework.DispatchModule");
        maps.put("h5log", "com.torvinor.framework.module.log.LogModule");
        return maps;
    }

    @Override
    public HashMap loadDispatchers() {
        // Uses the same keys as loadComboModules, each naming a nested Dispatcher class, with "$"
        // separating it from its outer class. Every module key except "oaid" appears, so looking
        // up "oaid" here returns null.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("notice", "com.torvinor.module.notice.NoticeModule$Dispatcher");
        maps.put("download", "com.torvinor.module.download.DownloadModule$Dispatcher");
        maps.put("ui", "com.landaren.combo.plugin.ui.ReplaceableUIModule$Dispatcher");
        maps.put("inner", "com.torvinor.framework.InnerModule$Dispatcher");
        maps.put("report", "com.torvinor.framework.module.report.ReportModule$Dispatcher");
        maps.put("login", "com.landaren.combo.account.AccountModule$Dispatcher");
        maps.put("passport", "com.torvinor.module.passport.platform.PassportPlatformModule$Dispatcher");
        maps.put("pay", "com.torvinor.module.pay.platform.PayPlatformModule$Dispatcher");
        maps.put("share", "com.torvinor.module.share.sora.ShareModule$Dispatcher");
        maps.put("h5log", "com.torvinor.framework.module.log.LogModule$Dispatcher");
        maps.put("net", "com.landaren.combo.dns.CNDnsModule$Dispatcher");
        maps.put("hoyolink", "com.torvinor.module.hoyolink.HoYoLinkModule$Dispatcher");
        maps.put("ugc", "com.landaren.combo.ugc.UgcModule$Dispatcher");
        maps.put("attribution", "com.landaren.combo.attribution.AttributionModule$Dispatcher");
        maps.put("web", "com.landaRen.sdk.WebViewModule$Dispatcher");
        maps.put("launch", "com.torvinor.framework.LaunchModule$Dispatcher");
        maps.put("user_agreement", "com.torvinor.module.ua.UAModule$Dispatcher");
        maps.put("font-server", "com.torvinor.support.localhttp.FontServerModule$Dispatcher");
        maps.put("info", "com.torvinor.framework.module.info.InfoModule$Dispatcher");
        maps.put("push", "com.torvinor.module.push.impl.JPushPush$Dispatcher");
        maps.put("all", "com.torvinor.framework.DispatchModule$Dispatcher");
        return maps;
    }

    @Override
    public HashMap loadExternDispatchers() {
        // Kept apart from the core dispatcher map. Its only key, "apm", also appears in
        // loadExternModules, where it names a different class.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("apm", "com.landaren.combo.module.apm.ApmComboDispatcher");
        return maps;
    }

    @Override
    public HashMap loadExternModules() {
        HashMap<String, String> maps = new HashMap<>();
        // Keys may contain hyphens, as "font-server" does above, and are plain strings, so a
        // lookup must match them exactly.
        maps.put("apm-crash", "com.landaren.combo.apm.crash.APMCrashPluginModule");
        maps.put("apm-gamelog", "com.landaren.combo.apm.gamelog.APMGameLogModule");
        maps.put("apm", "com.landaren.combo.module.apm.AstrolabeModule");
        return maps;
    }
}
