/*
 * Mutable login and account type codes plus an optional nickname.
 */
package com.landaren.platform.account.sdk.bean

data class ReactivateBaseInfo(
    var loginType: Int,
    var accountType: Int,
    var nickName: String?
)
