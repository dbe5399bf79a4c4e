/*
 * Assigns a stage code to each step of password login: opening the view, tapping fields and tabs,
 * offline and business reactivation dialogs, risk verification, and the result. Codes are unique
 * here but only mean something together with this enum, since OPEN_REACTIVATE_VIEW is 9 here and
 * 12 in the SMS enum.
 */
package com.landaren.platform.account.sdk.constant

enum class PwdLoginStage(val stage: Int) {
    OPEN_PWD_LOGIN_VIEW(1),             // 密码登录时-弹出登录界面
    CLICK_ACCOUNT_EDIT(2),              // 密码登录时-点击账号编辑框
    CLICK_PWD_EDIT(3),                  // 密码登录时-点击密码编辑框
    CLICK_LOGIN_BTN(4),                 // 密码登录时-点击登录按钮
    CLICK_PHONE_LOGIN_TAB(5),           // 密码登录时-点击短信登陆标签
    CLICK_QUESTION_TAB(6),              // 密码登陆时-点击问题TAB
    CLICK_FIND_PWD_TAB(7),              // 密码登录时-点击找回密码标签
    CLICK_APPEAL_TAB(8),                // 密码登录时-点击申诉标签
    OPEN_REACTIVATE_VIEW(9),            // 密码登录时-离线账号重激活弹框
    CLICK_REACTIVATE_CANCEL(10),        // 密码登录时-离线账号取消
    CLICK_REACTIVATE_CONFIRM(11),       // 密码登录时-离线账号重激活
    PWD_LOGIN_SUCCEED(12),              // 密码登陆成功
    PWD_LOGIN_FAILED(13),               // 密码登陆失败
    CLICK_COMMON_PROBLEM_TAB(14),       // 密码登录时-点击常见问题标签
    CLOSE_PWD_LOGIN_VIEW(15),           // 密码登录时-关闭登录界面
    OPEN_RISK_VERIFY_DIALOG(16),        // 密码登陆时-验证dialog
    CLICK_RISK_VERIFY_CANCEL(17),       // 密码登陆时-验证dialog取消按钮
    CLICK_RISK_VERIFY_CONFIRM(18),      // 密码登陆时-验证dialog验证按钮
    OPEN_RISK_VERIFY_VIEW(19),          // 密码登陆时-验证界面
    CLOSE_RISK_VERIFY_VIEW(20),         // 密码登陆时-关闭验证界面
    RISK_VERIFY_FAILED(21),             // 密码登陆时-验证失败
    RISK_VERIFY_SUCCEED(22),
    /**
     * Codes jump from 22 to 26, so this entry has ordinal 22 but stage 26; read stage, not
     * ordinal.
     */
    OPEN_REACTIVATE_BIZ_VIEW(26),
    CLICK_REACTIVATE_BIZ_CANCEL(27),
    CLICK_REACTIVATE_BIZ_CONFIRM(28)
}
