/*
 * Drives the login module through the game's calls, as LoginTest sends them, against the server's
 * init settings and account, and checks the answers together with the user data in SDKData.
 * Queries made through get answer at once as strings. The dialog tests use send instead of call,
 * because their answer only exists after a dialog button is clicked and the looper is idled.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.torvinor.host.content
import com.torvinor.host.latestDialog
import com.torvinor.host.shownTexts
import com.torvinor.host.withText
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowBuild

class AccountModuleTest : LoginTest() {

    @Test
    fun initAndLoginAnswerTheRunsAccountAndTheQueriesReadIt() {
        // The init_config flags are read at init: user center on and QR scanning off, so
        // has_user_center and has_scan_func later answer "true" and "false".
        server.put("init_config", """{"enable_user_center":true,"qr_enabled":false}""")
        server.put("account", ADULT)
        assertEquals(0, call("init").getInt("ret"))
        val login = call("login")
        assertEquals(0, login.getInt("ret"))
        assertEquals("10086", login.getJSONObject("data").getString("open_id"))
        assertEquals("10086", SDKData.getInstance().userData!!.openId)
        assertEquals("traveller@example.com", get("get_account_name"))
        // The masked name keeps the account name's first two and last two characters with four
        // asterisks between.
        assertEquals("tr****om", get("get_asterisk_name"))
        assertEquals("true", get("is_account_bind_mobile"))
        assertEquals("true", get("is_account_real_name"))
        assertEquals(true, JSONObject(get("get_bind_state")).getBoolean("mobile"))
        assertEquals("true", get("has_user_center"))
        assertEquals("false", get("has_scan_func"))
        assertEquals("false", get("has_forum"))
        assertEquals("false", get("has_customer_service"))
    }

    @Test
    fun aRootedDeviceFailsInitAndABannedAccountFailsTheComboLogin() {
        // Build tags of test-keys make init fail before any request to /sdk/combo/init is sent;
        // the tags go back to release-keys so that the rest of the test can init.
        ShadowBuild.setTags("test-keys")
        val init = call("init")
        assertEquals(-115, init.getInt("ret"))
        assertTrue(requests("/sdk/combo/init").isEmpty())
        ShadowBuild.setTags("release-keys")
        // Inserting "banned":true before the type field turns the adult account into a banned one;
        // init still answers 0, and only login fails, leaving no user data.
        server.put("account", ADULT.replace("\"type\"", "\"banned\":true,\"type\""))
        assertEquals(0, call("init").getInt("ret"))
        val login = call("login")
        assertEquals(-999, login.getInt("ret"))
        assertEquals("-104 account banned", login.getString("msg"))
        assertNull(SDKData.getInstance().userData)
    }

    @Test
    fun roleCallsSetTheRoleAndEnterGameTellsTheSignInSdk() {
        signIn()
        // The later level_up and set_server_id calls overwrite what create_role set, so the
        // getters read 12 and cn_qd01, and enter_game passes that server id with the role id to
        // the sign-in SDK.
        send("create_role", """{"role_id":"700001","role_level":"1","server_id":"cn_gf01"}""")
        send("level_up", """{"role_level":"12"}""")
        send("set_server_id", "cn_qd01")
        assertEquals("12", AccountModule.getRoleLevel())
        assertEquals("cn_qd01", AccountModule.getServerId())
        assertEquals(0, call("enter_game", """{"role_id":"700001"}""").getInt("ret"))
        assertEquals("cn_qd01" to "700001", MiHoYoSDKProxy.getInstance().enteredGame)
    }

    @Test
    fun logoutAsksFirstAndLogoutWithoutConfirmDoesNot() {
        signIn()
        // send returns the call's index without waiting, since no answer exists until a dialog
        // button is clicked.
        val cancelled = send("logout")
        assertEquals(listOf("Log out of this account?", "Cancel", "OK"), latestDialog().content().shownTexts())
        latestDialog().content().withText("Cancel").performClick()
        idle()
        // Cancelling answers -1; only OK ends the session and clears the user data.
        assertEquals(-1, answer(cancelled)!!.getInt("ret"))
        val confirmed = send("logout")
        latestDialog().content().withText("OK").performClick()
        idle()
        assertEquals(0, answer(confirmed)!!.getInt("ret"))
        assertNull(SDKData.getInstance().userData)
        signIn()
        // This logout asks nothing, so call can wait for its answer directly.
        assertEquals(0, call("logout_without_confirm").getInt("ret"))
        assertNull(SDKData.getInstance().userData)
    }

    @Test
    fun exitAsksFirstAndSwitchRoleLogsOut() {
        signIn()
        val cancelled = send("exit")
        assertEquals(listOf("Exit the game?", "Cancel", "OK"), latestDialog().content().shownTexts())
        latestDialog().content().withText("Cancel").performClick()
        idle()
        assertEquals(-1, answer(cancelled)!!.getInt("ret"))
        val confirmed = send("exit")
        latestDialog().content().withText("OK").performClick()
        idle()
        assertEquals("exit success.", answer(confirmed)!!.getString("msg"))
        // switch_role answers 0 and clears the user data as a logout does.
        assertEquals(0, call("switch_role").getInt("ret"))
        assertNull(SDKData.getInstance().userData)
    }

    @Test
    fun aGuestBindsOnceAndBecomesAFormalAccount() {
        server.put("init_config", """{"qr_enabled":true}""")
        signIn(GUEST)
        // Although qr_enabled is on, scanning reads "false" while the account is a guest and
        // "true" once it is bound.
        assertEquals("false", get("has_scan_func"))
        val bind = call("bind")
        assertEquals(0, bind.getInt("ret"))
        assertEquals(false, bind.getJSONObject("data").getBoolean("guest"))
        assertEquals(SDKData.getInstance().userData!!.openId, bind.getJSONObject("data").getString("open_id"))
        assertEquals("true", get("has_scan_func"))
        // A second bind is refused because the account is no longer a guest.
        assertEquals("not a guest account", call("bind").getString("msg"))
    }

    @Test
    fun userCenterAndWebPagesCloseWithTheAccountsStateUnchanged() {
        signIn(GUEST)
        // The real-name page closes with real_name false, and the query afterwards still reads
        // "false".
        assertEquals("user center closed", call("open_user_center").getString("msg"))
        val realName = call("bind_real_name")
        assertEquals(false, realName.getJSONObject("data").getBoolean("real_name"))
        assertEquals("false", get("is_account_real_name"))
        assertEquals("bind_mobile", call("bind_mobile").getJSONObject("data").getString("page"))
    }

    @Test
    fun anUnknownFunctionAnswersMinusTen() {
        // The ret comes back as a number from call and as a string inside the JSON that get
        // returns.
        assertEquals(-10, call("nope").getInt("ret"))
        assertEquals("-10", JSONObject(get("nope")).getString("ret"))
    }
}
