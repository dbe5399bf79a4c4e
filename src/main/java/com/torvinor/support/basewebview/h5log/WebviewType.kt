package com.torvinor.support.basewebview.h5log

/**
 * The kind of webview call an H5 log event comes from.
 */
enum class WebviewType(val value: String) {
    /**
     * The value strings are what the log records, so renaming one changes the reports.
     */
    WEBVIEW_TYPE_ACTIVITY("activity"),
    WEBVIEW_TYPE_ACTIVITY_PARAM("activity_param"),
}
