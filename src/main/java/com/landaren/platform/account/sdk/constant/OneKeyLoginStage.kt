/*
 * Gives each step of the one-key login flow a fixed stage code, from opening the view through
 * reactivation and risk verification to success, failure or close. Codes run from 1 to 19 with no
 * gaps, so here stage equals ordinal plus one.
 */
package com.landaren.platform.account.sdk.constant

enum class OneKeyLoginStage(val stage: Int) {
    OPEN_ONEKEY_LOGIN_VIEW(1),          // 一键登录时-弹出登录界面
    CLICK_LOGIN_BTN(2),                 // 一键登录时-点击登录按钮
    CLICK_OTHER_TAB(3),                 // 一键登录时-点击其他方式TAB
    OPEN_REACTIVATE_VIEW(4),            // 一键登录时-离线账号重激活弹框
    CLICK_REACTIVATE_CANCEL(5),         // 一键登录时-离线账号取消
    CLICK_REACTIVATE_CONFIRM(6),        // 一键登录时-离线账号重激活
    ONEKEY_LOGIN_SUCCEED(7),            // 一键登录时-登陆成功
    ONEKEY_LOGIN_FAILED(8),             // 一键登录时-登陆失败
    CLOSE_ONEKEY_LOGIN_VIEW(9),         // 一键登陆时-关闭登录界面
    OPEN_RISK_VERIFY_DIALOG(10),        // 一键登陆时-验证dialog
    CLICK_RISK_VERIFY_CANCEL(11),       // 一键登陆时-验证dialog取消按钮
    CLICK_RISK_VERIFY_CONFIRM(12),      // 一键登陆时-验证dialog验证按钮
    OPEN_RISK_VERIFY_VIEW(13),          // 一键登陆时-验证界面
    CLOSE_RISK_VERIFY_VIEW(14),         // 一键登陆时-关闭验证界面
    RISK_VERIFY_FAILED(15),             // 一键登陆时-验证失败
    RISK_VERIFY_SUCCEED(16),            // 一键登陆时-验证成功
    /**
     * Business reactivation dialog steps, separate from the offline-account reactivation steps at
     * 4 to 6.
     */
    OPEN_REACTIVATE_BIZ_VIEW(17),
    CLICK_REACTIVATE_BIZ_CANCEL(18),
    CLICK_REACTIVATE_BIZ_CONFIRM(19)
}
