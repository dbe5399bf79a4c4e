package com.landaren.combo.trace

import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject

/**
 * The SDK's H5 log events. The h5log module is not in this build, so each event goes to the log.
 */
object H5LogProxy {
    fun recordEvent(event: Map<String, Any?>) {
        // One info log line per event, the map written out as JSON.
        ComboLog.i("h5log ${JSONObject(event)}")
    }
}
