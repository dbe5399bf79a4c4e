package com.landaren.platform.account.sdk.constant

/**
 * Action ids are not ordered by declaration, for example 1005 comes before 1004. Look entries up
 * by actionId rather than ordinal.
 */
enum class PorteActionType(val actionId: Int) {
    // type 1000开头 短信验证码登录
    MYS_SMS_LOGIN(1001),
    // type 1000开头 账号密码登录
    MYS_PWD_LOGIN(1002),
    // type 1000开头 一键登录
    MYS_ONEKEY_LOGIN(1003),
    // type 1000开头 一键登录获取手机号
    MYS_ONEKEY_LOGIN_GET_PHONE(1005),
    // type 1000开头
    RISK_VERIFY(1004),
    MYS_QR_LOGIN(1006),
    AUTH_LOGIN(1007),
    // type 1000开头 多账号登录
    MYS_ACCOUNT_LIST(1008),
    // type 1000开头
    MYS_ACCOUNT_LOCK(1011),

    /**
     * This id is three digits while its neighbours are four, so code that checks the numeric range
     * would not see it as part of the 1100 group.
     */
    LOGIN(102),
    LOGOUT(1103),
    REACTIVATE(1102),
    FIND_PWD(1101),
    // 一键登录
    ONEKEY_LOGIN(1104),
    // TapTap登录验证
    TAP_LOGIN(1105),
    PORTE_QR_LOGIN(1106),
    PORTE_REALNAME(1110),
    PORTE_AUTH_LOGIN(1111),
    PORTE_REAL_PERSON(1112), // 实人认证
    ACCOUNT_CENTER(1113), // 脱敏信息详情页
    DOUYIN_PHONE_LOGIN(1115), // 抖音免密登陆
    REACTIVATE_BIZ(1116) // 业务重激活
}
