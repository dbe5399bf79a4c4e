/*
 * A Gson-mapped login response whose token and user info are flattened into an Account by
 * toAccount. Every property is nullable, so a missing JSON key leaves null instead of failing.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.sdk.bean.Account

/**
 * toAccount reads only the token, the user info, loginTicket and needRealPerson. The reactivation,
 * real-name, ticket and deleting-biz fields are kept only on this object.
 */
data class LoginEntity(
    @SerializedName("token") var tokenEntity: TokenEntity?,
    @SerializedName("user_info") val userInfoEntity: UserInfoEntity?,
    @SerializedName("login_ticket") var loginTicket: String?,
    @SerializedName("reactivate_info") val reactivateInfoEntity: ReactivateInfoEntity?,
    @SerializedName("realname_info") val realNameInfoEntity: RealNameInfoEntity?,
    @SerializedName("need_realperson") val needRealPerson: Boolean?,
    @SerializedName("ticket") val ticket: String?,
    @SerializedName("deleting_biz_account") val deletingBizAccount: Boolean?,
    @SerializedName("reactivate_biz") val reactivateBiz: String?,
    @SerializedName("delete_after_days") val deleteAfterDays: String?,
) {

    /**
     * Null-safe calls turn absent data into defaults. If userInfoEntity is null, every user field
     * is null and isEmailVerify is false. isEmailVerify is true only for exactly 1,
     * cookieTokenType falls back to 0, and needRealPerson falls back to false.
     */
    fun toAccount() = Account(
        aid = userInfoEntity?.aid?.toString(),
        mid = userInfoEntity?.mid,
        accountName = userInfoEntity?.accountName,
        mobileAreaCode = userInfoEntity?.areaCode,
        mobile = userInfoEntity?.mobile,
        safeMobileAreaCode = userInfoEntity?.safeAreaCode,
        safeMobile = userInfoEntity?.safeMobile,
        email = userInfoEntity?.email,
        isEmailVerify = userInfoEntity?.isEmailVerify() == 1,
        cookieToken = tokenEntity?.tokenStr,
        cookieTokenType = tokenEntity?.tokenType ?: 0,
        loginTicket = loginTicket,
        realname = userInfoEntity?.realname,
        identityCode = userInfoEntity?.identityCode,
        needRealPerson = needRealPerson ?: false,
    )
}
