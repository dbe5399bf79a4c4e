/*
 * Checks how ComboFramework starts modules and routes the game's calls. It covers which module
 * classes land in loaded or skipped, and the answer -10 for an unknown function or module, both as
 * a message to the game and from invokeReturn. It also checks that an interceptor can take a call
 * before the dispatcher sees it. Messages to the game are read back as JSON through results(),
 * carrying the call's index and its result.
 */
package com.landaren.combo.framework

import com.landaren.combo.dns.CNDnsModule
import com.torvinor.host.SdkTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : SdkTest() {

    @Test
    fun startLoadsPresentModulesAndSkipsAbsentOnes() {
        assertSame(CNDnsModule, ComboInternal.dnsInternal())
        // Entries have the form "module=class"; the notice module's class is not found at start,
        // so its entry is in skipped.
        assertTrue(ComboFramework.loaded.contains("net=com.landaren.combo.dns.CNDnsModule\$Dispatcher"))
        assertTrue(ComboFramework.skipped.contains("notice=com.torvinor.module.notice.NoticeModule"))
    }

    @Test
    fun callsReachTheDispatcherAndAnswerTheGameByIndex() {
        ComboFramework.invoke("net", "no_such_function", "{}", 7)
        // A call with index -1 sends nothing to the game, so results() must hold exactly the one
        // answer for index 7.
        ComboFramework.invoke("net", "no_such_function", "{}", -1)
        val answer = results().single()
        assertEquals(7, answer.getInt("index"))
        assertEquals(-10, answer.getJSONObject("result").getInt("ret"))
        // The synchronous path answers the same -10 with null params, which the test reads as the
        // string "-10".
        assertEquals("-10", JSONObject(ComboFramework.invokeReturn("net", "no_such_function", null)!!).getString("ret"))
    }

    @Test
    fun anUnknownModuleAnswersMinusTen() {
        ComboFramework.invoke("no_such_module", "f", "{}", 3)
        assertEquals(-10, results().single().getJSONObject("result").getInt("ret"))
        assertEquals("-10", JSONObject(ComboFramework.invokeReturn("no_such_module", "f", "{}")!!).getString("ret"))
    }

    @Test
    fun anInterceptorTakesTheCallBeforeTheDispatcher() {
        val seen = mutableListOf<String>()
        ComboInternal.registerInvokeInterceptor(object : IInvokeInterceptor {
            override fun intercept(module: String, functionName: String, params: String?, index: Int): Boolean {
                seen.add("$module.$functionName")
                return true
            }
        })
        try {
            ComboFramework.invoke("net", "no_such_function", "{}", 1)
            assertEquals(listOf("net.no_such_function"), seen)
            assertTrue(results().isEmpty())
        } finally {
            // The interceptor list lives on ComboInternal, so clearing it in finally keeps this
            // interceptor from swallowing calls in later tests.
            ComboInternal.interceptors.clear()
        }
    }
}
