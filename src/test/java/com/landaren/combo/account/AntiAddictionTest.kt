/*
 * Tests the anti-addiction report cycle that enter_game starts, by counting the report requests
 * that the server receives. The report interval comes from the server and the reminder interval
 * from product config, and while LifecycleObservable sees the app in the background the cycle
 * pauses.
 */
package com.landaren.combo.account

import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.LifecycleObservable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AntiAddictionTest : LoginTest() {

    /** The system's activity callbacks: every activity stopped (background), then one started. */
    private fun background() = repeat(50) { LifecycleObservable.onActivityStopped() }

    private fun foreground() = LifecycleObservable.onActivityStarted()

    @Test
    fun aMinorsReportGoesAtEntryThenAtTheServersIntervalAndPausesInTheBackground() {
        server.put("product_config", """{"fatigue_remind_interval":"2"}""")
        idle(ComboProdConfig.FETCH_DELAY_MS)
        idleUntil { ConfigCenter.prodConfig().getConfig().isNotEmpty() }
        server.put("anti_addiction_interval", "120")
        signIn(MINOR)
        call("enter_game", """{"role_id":"1"}""")
        idleUntil { reports() == 1 }
        // One 120-second interval gives the second report; with a reminder interval of 2, the
        // toast counts two minutes.
        idle(120_000)
        idleUntil { reports() == 2 }
        assertEquals("You have played for 2 minutes. Take a break.", ShadowToast.getTextOfLatestToast())
        background()
        // Ten background minutes send nothing and are not counted, so after one more foreground
        // interval the toast says four minutes.
        idle(600_000)
        assertEquals(2, reports())
        foreground()
        idle(120_000)
        idleUntil { reports() == 3 }
        assertEquals(3, reports())
        assertEquals("You have played for 4 minutes. Take a break.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAdultsCycleStopsAtTheServersWordAndAFailedReportKeepsTheCycle() {
        signIn(ADULT)
        call("enter_game")
        idleUntil { reports() == 1 }
        idle(600_000)
        // The adult's cycle stops after the first report.
        assertEquals(1, reports())
        call("logout_without_confirm")
        signIn(MINOR)
        // An empty combo_sessions answer makes the minor's reports fail, yet the next interval
        // still sends a third one.
        server.put("combo_sessions", "{}")
        call("enter_game")
        idleUntil { reports() == 2 }
        idle(300_000)
        idleUntil { reports() == 3 }
        assertEquals(3, reports())
    }
}
