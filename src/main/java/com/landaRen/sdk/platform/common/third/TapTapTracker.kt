/*
 * Reports TapTap login events through MDKTracker.traceLogin, passing fixed numeric codes for each
 * event; failures also send a fail_reason entry taken from FailReason.
 */
package com.landaRen.sdk.platform.common.third

import com.torvinor.module.platform.trace.MDKTracker

object TapTapTracker {

    fun traceReveal() {
        MDKTracker.traceLogin(4, 1)
    }

    fun traceLoginSucceed() {
        MDKTracker.traceLogin(4, 6)
    }

    fun traceLoginFailed(failReason: FailReason) {
        MDKTracker.traceLogin(
            4,
            7, hashMapOf<String, String?>("fail_reason" to failReason.reason)
        )
    }

    /**
     * The reason string of each constant is the value sent as fail_reason.
     */
    enum class FailReason(val reason: String) {
        REASON_SDK_FAIL("sdk_fail"),
        REASON_SKIP_BIND("skip_bind"),
        REASON_THIRD_FAIL("third_fail");
    }
}
