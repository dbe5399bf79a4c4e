/*
 * Gathers shared constants: action name strings, a log alias, a storage name, protocol page
 * addresses, numeric client source codes and token status strings. Nothing here is computed, and
 * each value is fixed at compile time as a const.
 */
package com.landaren.platform.account.sdk.constant

object PorteConst {

    //h5 log alias
    const val H5LOG_ALIAS = "porte_login"

    //portesdk action
    const val LOGIN_BY_CAPTCHA_ACTION = "login_by_captcha"
    const val LOGIN_BY_PASSWORD_ACTION = "login_by_password"
    const val UPDATE_REALNAME_ACTION = "update_realname"
    const val ADD_REALNAME_ACTION = "add_realname"
    const val REGIST_ACTION = "regist"
    const val REAL_PERSON_ACTION = "common_realperson"

    // sdk version
    const val SDK_VERISON = "2.54.0"
    const val REACTIVE_ACTION = "reactivate_account"
    const val DOWNGRADE_SP = "porte_downgrade_sp"
    const val PRIVACY_PROTOCOL_URL = "https://user.portal.example/?hideTitle=true#/privacyAgreement?hideBack=true"
    const val USER_PROTOCOL_URL = "https://user.portal.example/?hideTitle=true#/agreement?hideBack=true"
    //    客戶端來源
    const val CLIENT_ANDROID = 2
    const val CLIENT_DOUYIN_CLOUD_ANDROID = 28

    const val CLIENT_MIHOYO_CLOUD = 8
    const val CLIENT_DOUYIN_CLOUD_IOS = 27

    const val REBIND_MOBILE_ACTION = "rebind_mobile"
    const val BBS_WITHDRAWAL = "bbs_withdrawal"
    const val BIND_MOBILE = "bind_mobile"
    const val BIND_EMAIL= "bind_email"
    const val GAME_MINOR= "game_minor"
    const val BBS_LANDLORD= "bbs_landlord"
    const val REBIND_MOBILE_END_ACTION = "rebind_mobile_end"


    // 獲取mobIdToken返回狀態
    const val TOKEN_STAT_DONE : String = "TOKEN_STAT_DONE"

    const val TOKEN_STAT_INVALID : String = "TOKEN_STAT_INVALID"

    const val TOKEN_STAT_DELETING: String = "TOKEN_STAT_DELETING"

    const val TOKEN_STAT_VERIFING: String = "TOKEN_STAT_VERIFING"
}
