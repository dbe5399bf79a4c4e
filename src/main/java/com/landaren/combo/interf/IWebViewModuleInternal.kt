/*
 * Offers other modules a single yes or no query, keyed by activity id.
 */
package com.landaren.combo.interf

interface IWebViewModuleInternal {
    fun canOpenUseInnerWebView(activityId: String): Boolean
}
