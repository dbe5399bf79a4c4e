package com.torvinor.support.basewebview.h5log

import com.landaren.combo.trace.H5LogProxy

/**
 * The webview's H5 log events, handed to the SDK's H5 log.
 */
object WebviewH5Log {
    fun h5Report(event: String, name: String?, params: Map<String, String?>?, type: WebviewType) {
        // Null values go into the map as they are, and params stays a nested map.
        H5LogProxy.recordEvent(mapOf("event" to event, "webview_name" to name, "webview_type" to type.value, "params" to params))
    }
}
