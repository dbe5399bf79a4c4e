package com.landaren.sdk.combo.tracer

import com.landaRen.sdk.platform.common.third.TapTapTracker
import com.landaren.sdk.combo.tracer.db.TraceEventDao
import com.torvinor.host.SdkTest
import com.torvinor.stub.TraceBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class TraceTest : SdkTest() {

    private fun received(): List<JSONObject> = synchronized(TraceBackend.events) {
        TraceBackend.events.map { JSONObject(it) }
    }

    private fun reports() = requests("/report/dataUpload").size

    @Test
    fun eventIsStoredEncryptedThenReportedAndDeleted() {
        val before = received().size
        TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_THIRD_FAIL)
        idleUntil { TraceEventDao.count() == 1 }
        assertFalse(TraceEventDao.queryCountEvents(1)[0].contains("actionId"))

        idle(10_000)
        idleUntil { received().size > before }
        val event = received().last().getJSONObject("uploadContent")
        val body = JSONObject(event.getJSONObject("logInfo").getString("cBody"))
        assertEquals(102, event.getJSONObject("logInfo").getInt("actionId"))
        assertEquals("4 7 third_fail game_cn", "${body["type"]} ${body["stage"]} ${body["fail_reason"]} ${body["gamebiz"]}")
        idleUntil { TraceEventDao.count() == 0 }
        assertEquals(0, TraceEventDao.count())
    }

    @Test
    fun refusedEventsAreKeptAndSentAgain() {
        server.put("trace_report_code", "-1")
        TapTapTracker.traceReveal()
        idle(10_000)
        idleUntil { reports() == 1 }
        idle()
        assertEquals(1, TraceEventDao.count())

        server.put("trace_report_code", null)
        val before = received().size
        idle(10_000)
        idleUntil { received().size > before }
        assertEquals(1, JSONObject(received().last().getJSONObject("uploadContent").getJSONObject("logInfo").getString("cBody")).getInt("stage"))
        idleUntil { TraceEventDao.count() == 0 }
        assertEquals(2, reports())
    }

    @Test
    fun badRowDoesNotStopTheReports() {
        TraceEventDao.insert("not a stored event")
        TapTapTracker.traceLoginSucceed()
        idleUntil { TraceEventDao.count() == 2 }
        val before = received().size
        idle(10_000)
        idleUntil { received().size > before }
        assertEquals(6, JSONObject(received().last().getJSONObject("uploadContent").getJSONObject("logInfo").getString("cBody")).getInt("stage"))
        idleUntil { TraceEventDao.count() == 0 }
        assertEquals(0, TraceEventDao.count())
    }
}
