/*
 * Tests how AttributionModule starts the attribution SDK and forwards events to it and to
 * AppsFlyer. freshProcess resets the module's static flags and CPS values, disables the SDK proxy,
 * fixes the app's install time and fills SDKData with the open id and role id that the reports
 * carry. The SDK starts only when both the product config and game init are present, and only 3000
 * ms after game init. Events sent earlier still reach both reporters, and AppsFlyer's entries are
 * marked "(not started)".
 */
package com.landaren.combo.attribution

import com.appsflyer.AppsFlyerLib
import com.landaren.combo.attribution.util.AerialProxy
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.landaren.combo.framework.ComboFramework
import com.landaren.combo.framework.ComboInternal
import com.torvinor.framework.utils.InstallTimeUtils
import com.torvinor.host.SdkTest
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.data.UserData
import com.torvinor.openapi.ComboApplication
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AttributionModuleTest : SdkTest() {

    private val aerial get() = AerialProxy.aerial!!

    /** The module and the stand-ins as a fresh process has them; the app installed at a known time. */
    @Before
    fun freshProcess() {
        // The fields are private statics, so reflection reaches them, and get and set take null as
        // their receiver.
        fun field(name: String) = AttributionModule::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("isGameInit").get(null) as AtomicBoolean).set(false)
        (field("isInitAerial").get(null) as AtomicBoolean).set(false)
        (field("enable").get(null) as AtomicInteger).set(0)
        field("cps").set(null, "")
        field("registerCps").set(null, "")
        aerial.disable()
        val context = ComboApplication.getContext()
        // An install time of 1_700_000_000_000 ms shows in reports as 1700000000 seconds; clearing
        // the cached seconds makes the value be read again.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).firstInstallTime =
            1_700_000_000_000L
        InstallTimeUtils.installTimeSeconds = null
        SDKData.getInstance().userData = UserData(false, false, JSONObject().put("open_id", "10001"))
        SDKData.getInstance().gameData.roleId = "7000123"
    }

    private fun productConfigReady() {
        server.put("product_config", """{"disable_uninstall_report": false}""")
        idle(ComboProdConfig.FETCH_DELAY_MS)
        idleUntil { ConfigCenter.prodConfig().getConfig().isNotEmpty() }
    }

    /**
     * Synchronizes on the list itself, then takes the last entry or a copy, so each assertion
     * works on one stable value.
     */
    private fun lastReport() = synchronized(aerial.reports) { aerial.reports.last() }

    private fun appsFlyerCalls() = synchronized(AppsFlyerLib.getInstance().calls) { AppsFlyerLib.getInstance().calls.toList() }

    @Test
    fun theSdkStartsAfterTheOaidWaitOnceConfigAndGameInitAreBothThereAndGetsTheCpsSetBefore() {
        // The CPS values are set before the start, and the first report carries them as "r1 c2".
        ComboFramework.invoke("attribution", AttributionModule.FUNC_SET_CPS_INFO, """{"register_cps":"r1","cps":"c2"}""", 0)
        productConfigReady()
        AttributionModule.onGameInitSuccess()
        // 2999 ms after game init the SDK still has no config; one more millisecond starts it with
        // the app id and the cn area.
        idle(2999)
        assertNull(aerial.config)
        idle(1)
        val config = aerial.config!!
        assertEquals("combo-aerial-app", config.sdkParam.appId)
        assertEquals("cn", config.area)

        ComboFramework.invoke("attribution", AttributionModule.FUNC_REPORT_ATTRIBUTION, """{"event_name":"e"}""", 1)
        val report = lastReport()
        assertEquals(DeviceUniqueIdentifier.obtain(), report["device_fp"])
        assertEquals("r1 c2", "${report["register_cps"]} ${report["cps"]}")
        // A report call sends no answer to the game.
        assertTrue(results().isEmpty())
    }

    @Test
    fun withoutTheProductConfigTheSdkNeverStarts() {
        // Without a product_config entry, the SDK still has no config five seconds after game
        // init.
        idle(ComboProdConfig.FETCH_DELAY_MS)
        AttributionModule.onGameInitSuccess()
        idle(5000)
        assertNull(aerial.config)
    }

    @Test
    fun aGameEventReachesAppsFlyerWithItsDetailsAndTheSdkWithTheGameFields() {
        ComboFramework.invoke(
            "attribution", AttributionModule.FUNC_REPORT_ATTRIBUTION,
            """{"event_name":"level_up","event_detail":"{\"level\":\"10\"}","score":7}""", 0
        )
        // AppsFlyer gets event_detail parsed into a map, while the SDK report gets the game fields
        // (gamebiz, open id as aid, role id as uid, install seconds) and drops score.
        assertEquals("event level_up {level=10} (not started)", appsFlyerCalls().last())
        val report = lastReport()
        assertEquals("level_up", report["event_name"])
        assertEquals("game_cn 10001 7000123 1700000000", "${report["gamebiz"]} ${report["aid"]} ${report["uid"]} ${report["install_time"]}")
        assertNull(report["score"])

        // A uid in the params replaces the role id.
        ComboFramework.invoke("attribution", AttributionModule.FUNC_REPORT_ATTRIBUTION, """{"event_name":"e","uid":"42"}""", 1)
        assertEquals("42", lastReport()["uid"])

        ComboFramework.invoke("attribution", "no_such_function", "{}", 2)
        // The unknown function's ret of -10 is the only result these calls produce.
        assertEquals(-10, results().single().getJSONObject("result").getInt("ret"))
    }

    @Test
    fun theOtherModulesReportsCarryTheirEventAndTheGameFieldsOverTheirOwn() {
        val attribution = ComboInternal.attributionInternal()!!
        attribution.reportLogin(mapOf("login_type" to "phone", "uid" to "42"))
        // The role id replaces the uid that the login map gives, and login carries isdefaultevent
        // 1, while a custom event carries 0.
        assertEquals("event_login 1 phone 7000123", lastReport().let { "${it["event_name"]} ${it["isdefaultevent"]} ${it["login_type"]} ${it["uid"]}" })
        // AppsFlyer gets the login event with the open id as aid.
        assertEquals("event event_login {aid=10001} (not started)", appsFlyerCalls().last())
        attribution.reportPay(mapOf("amount" to "600"))
        assertEquals("event_pay_success 600", lastReport().let { "${it["event_name"]} ${it["amount"]}" })
        attribution.reportOrder(emptyMap())
        assertEquals("event_create_order", lastReport()["event_name"])
        attribution.reportConsent(mapOf("ad_user_data" to "granted"))
        assertEquals("event event_firebase_consent {ad_user_data=granted} (not started)", appsFlyerCalls().last())
        attribution.reportAttribution("custom", emptyMap())
        assertEquals("custom 0", lastReport().let { "${it["event_name"]} ${it["isdefaultevent"]}" })
    }

    @Test
    fun aPushTokenGoesToAppsFlyerUnlessTheConfigTurnsUninstallReportsOff() {
        AttributionModule.onFCMNewToken("t1")
        // A new push token is registered with AppsFlyer for uninstall tracking and also reported
        // to the SDK as event_silent_push_full.
        assertEquals("uninstall token t1", appsFlyerCalls().last())
        assertEquals("event_silent_push_full t1", lastReport().let { "${it["event_name"]} ${it["push_token"]}" })

        server.put("product_config", """{"disable_uninstall_report": true}""")
        idle(ComboProdConfig.FETCH_DELAY_MS)
        idleUntil { ConfigCenter.prodConfig().getConfig().isNotEmpty() }
        val before = appsFlyerCalls().size
        // With disable_uninstall_report true, neither AppsFlyer nor the SDK receives the second
        // token.
        AttributionModule.onFCMNewToken("t2")
        assertEquals(before, appsFlyerCalls().size)
        assertEquals("t1", lastReport()["push_token"])
    }
}
