package com.landaren.combo.account

import android.app.Activity
import com.landaren.combo.framework.ComboFramework
import com.torvinor.host.SdkTest
import org.json.JSONObject
import org.junit.After
import org.junit.Before

/**
 * Base of the login module's tests: the game's activity, the game's calls, and the account that
 * the run gives the stand-in server; each test ends logged out.
 */
abstract class LoginTest : SdkTest() {

    protected lateinit var game: Activity
    /**
     * Each call takes the next index from 101 on, so answers match their call within a test.
     */
    private var index = 100

    @Before
    fun openGame() {
        game = gameActivity()
    }

    @After
    fun logOut() {
        // Each test ends logged out, so the next signIn starts with no account.
        call("logout_without_confirm")
    }

    /** The game's asynchronous call, and its answer's result. */
    protected fun call(function: String, params: String = "{}"): JSONObject {
        val call = send(function, params)
        // The answer arrives asynchronously, so the main looper is run until it is there.
        idleUntil { answer(call) != null }
        return answer(call)!!
    }

    /** The game's call, answered later (after a dialog's click). */
    protected fun send(function: String, params: String = "{}"): Int {
        ComboFramework.invoke("login", function, params, ++index)
        idle()
        return index
    }

    /**
     * If a call is answered more than once, the latest answer wins.
     */
    protected fun answer(call: Int): JSONObject? = results().lastOrNull { it.getInt("index") == call }?.getJSONObject("result")

    protected fun get(function: String) = ComboFramework.invokeReturn("login", function, "{}")!!

    protected fun signIn(account: String = ADULT) {
        server.put("account", account)
        // check throws, so a failed init or login stops the test at sign-in rather than at a later
        // assertion.
        check(call("init").getInt("ret") == 0)
        check(call("login").getInt("ret") == 0)
    }

    protected fun reports() = requests("/sdk/combo/anti_addiction/report").size

    companion object {
        /**
         * ADULT has adult true, which ends the anti-addiction cycle. MINOR has adult false and
         * keeps it running.
         */
        const val ADULT = """{"uid":"10086","token":"tok-10086","name":"traveller@example.com","mobile":"13800001234",
            "real_name":true,"adult":true,"type":1,"cookie_token":"ck-10086"}"""
        const val MINOR = """{"uid":"20086","token":"tok-20086","name":"young@example.com","real_name":true,"adult":false}"""
        const val GUEST = """{"uid":"guest-42","token":"gtok-42","guest":true,"real_name":false}"""
    }
}
