/*
 * Nullable reactivation ticket, business and deletion delay, delay held as text.
 */
package com.landaren.platform.account.sdk.bean

data class ReactivateBizInfo(
    var ticket: String?,
    var reactivateBiz: String?,
    var deleteAfterDays: String?
)
