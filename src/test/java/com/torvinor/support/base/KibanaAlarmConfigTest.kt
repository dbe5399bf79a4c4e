/*
 * Checks KibanaAlarmConfig.needReport, which is true when a failed request should be reported.
 */
package com.torvinor.support.base

import com.torvinor.host.SdkTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class KibanaAlarmConfigTest : SdkTest() {

    /** runtime_config.json: network_report_config ignores the log upload's path and status 401. */
    @Test
    fun anErrorIsReportedUnlessItsPathOrCodeIsIgnored() {
        assertTrue(KibanaAlarmConfig.needReport(500, "http://localhost:28765/account/login"))
        // A missing status code is still reported.
        assertTrue(KibanaAlarmConfig.needReport(null, "http://localhost:28765/account/login"))
        assertFalse(KibanaAlarmConfig.needReport(401, "http://localhost:28765/account/login"))
        assertFalse(KibanaAlarmConfig.needReport(500, "http://localhost:28765/common/h5log/log/batch?topic=plat_explog_sdk_v2"))
        // An empty URL is not reported, even with status 500.
        assertFalse(KibanaAlarmConfig.needReport(500, ""))
    }
}
