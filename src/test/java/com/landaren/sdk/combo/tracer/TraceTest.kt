/*
 * Follows trace events from the tracker into encrypted TraceEventDao rows and on to the report
 * endpoint, where TraceBackend collects the uploaded batches. received, body and ownStages unpack
 * each upload down to the stages of type-4 events, and stored decrypts the rows the same way. One
 * test checks the stored row, the uploaded fields and the row's deletion after a report succeeds.
 * The other makes the server refuse a report and checks that the row survives until the next one.
 */
package com.landaren.sdk.combo.tracer

import com.landaRen.sdk.platform.common.third.TapTapTracker
import com.landaren.sdk.combo.tracer.db.TraceEventDao
import com.torvinor.host.SdkTest
import com.torvinor.stub.TraceBackend
import com.torvinor.support.base.utils.AESUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * Other modules' events may share the table and the batches, so each test looks at the events of
 * its own login channel (type 4) only. Events are stored on their own thread, so each test waits
 * for its row before moving the clock to the report.
 */
class TraceTest : SdkTest() {

    /**
     * The list is read under its own lock and copied, the same way the SdkTest helpers read shared
     * lists.
     */
    private fun received(): List<JSONObject> = synchronized(TraceBackend.events) {
        TraceBackend.events.map { JSONObject(it) }
    }

    /**
     * cBody is itself a JSON string nested inside logInfo, so it is parsed a second time.
     */
    private fun body(event: JSONObject) =
        JSONObject(event.getJSONObject("uploadContent").getJSONObject("logInfo").getString("cBody"))

    private fun ownStages(events: List<JSONObject>) =
        events.map(::body).filter { it.optInt("type") == 4 }.map { it.getInt("stage") }

    /**
     * Rows that fail to decrypt or parse are dropped instead of failing the test.
     */
    private fun stored() = TraceEventDao.queryCountEvents(500).mapNotNull {
        runCatching { JSONObject(AESUtils.decrypt(it)) }.getOrNull()
    }

    private fun reports() = requests("/report/dataUpload").size

    @Test
    fun eventIsStoredEncryptedThenReportedAndDeleted() {
        val before = received().size
        TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_THIRD_FAIL)
        idleUntil { ownStages(stored()) == listOf(7) }
        assertEquals(listOf(7), ownStages(stored()))
        // No stored row contains "actionId" as plain text, which shows the rows are kept
        // encrypted.
        assertFalse(TraceEventDao.queryCountEvents(500).any { it.contains("actionId") })

        // Advances the main looper clock by ten seconds so the scheduled report runs.
        idle(10_000)
        idleUntil { 7 in ownStages(received().drop(before)) }
        // drop(before) skips uploads that were received before this event was traced.
        val event = received().drop(before).last { body(it).optInt("type") == 4 }.getJSONObject("uploadContent")
        val body = JSONObject(event.getJSONObject("logInfo").getString("cBody"))
        assertEquals(102, event.getJSONObject("logInfo").getInt("actionId"))
        assertEquals("4 7 third_fail game_cn", "${body["type"]} ${body["stage"]} ${body["fail_reason"]} ${body["gamebiz"]}")
        idleUntil { TraceEventDao.count() == 0 }
        assertEquals(0, TraceEventDao.count())
    }

    @Test
    fun refusedEventsAreKeptAndSentAgain() {
        // A report answered with code -1 counts as refused, so the row stays in the table.
        server.put("trace_report_code", "-1")
        TapTapTracker.traceReveal()
        idleUntil { ownStages(stored()) == listOf(1) }
        idle(10_000)
        idleUntil { reports() == 1 }
        idle()
        assertEquals(listOf(1), ownStages(stored()))

        // Putting null removes the refusing code, so the next report is accepted.
        server.put("trace_report_code", null)
        val before = received().size
        idle(10_000)
        idleUntil { 1 in ownStages(received().drop(before)) }
        assertEquals(listOf(1), ownStages(received().drop(before)))
        idleUntil { TraceEventDao.count() == 0 }
        // Exactly two reports are expected: the refused one and the accepted one.
        assertEquals(2, reports())
    }
}
