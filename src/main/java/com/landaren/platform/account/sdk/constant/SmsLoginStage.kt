/*
 * Assigns a stage code to each step of SMS login, including the captcha view, offline and business
 * reactivation, a login-exit dialog, risk verification and the outcome. The same step name carries
 * different codes across the login enums: RISK_VERIFY_SUCCEED is 29 here, 22 for password login
 * and 16 for one-key login, so a code is read together with its enum.
 */
package com.landaren.platform.account.sdk.constant

enum class SmsLoginStage(val stage: Int) {
    OPEN_PHONE_LOGIN_VIEW(1),           // 短信登录时-弹出登录界面
    CLICK_PHONE_EDIT(2),                // 短信登录时-点击手机号编辑框
    CLICK_CAPTCHA_BTN(3),               // 短信登录时-点击获取验证码按钮
    CLICK_PWD_LOGIN_TAB(4),             // 短信登录时-点击密码登陆标签
    CLICK_QUESTION_TAB(5),              // 短信登陆时-点击问题TAB
    CLICK_FIND_PWD_TAB(6),              // 短信登陆时-点击找回密码TAB
    CLICK_APPEAL_TAB(7),                // 短信登录时-点击申诉标签
    OPEN_CAPTCHA_VIEW(8),               // 短信登录时-拉起验证码界面
    CLICK_CAPTCHA_EDIT(9),              // 短信登录时-点击验证码编辑框
    CLICK_SEND_CAPTCHA(10),             // 短信登录时-点击发送验证码按钮
    COMMIT_CAPTCHA(11),                 // 短信登录时-点击提交验证码按钮
    OPEN_REACTIVATE_VIEW(12),           // 短信登录时-离线账号重激活弹框
    CLICK_REACTIVATE_CANCEL(13),        // 短信登录时-离线账号取消
    CLICK_REACTIVATE_CONFIRM(14),       // 短信登录时-离线账号重激活
    /**
     * Only this login enum has the exit dialog steps.
     */
    OPEN_LOGIN_EXIT_VIEW(15),           // 登陆退出弹框
    CLICK_LOGIN_EXIT_CANCEL(16),        // 登陆退出弹框取消
    CLICK_LOGIN_EXIT_CONFIRM(17),       // 登陆退出弹框确定
    PHONE_LOGIN_SUCCEED(18),            // 短信登录时-登陆成功
    PHONE_LOGIN_FAILED(19),             // 短信登陆失败
    CLICK_COMMON_PROBLEM_TAB(20),       // 短信登录时-点击常用问题标签
    CLOSE_PHONE_LOGIN_VIEW(21),         // 短信登陆时-关闭登录界面
    CLOSE_CAPTCHA_VIEW(22),             // 短信登陆时-关闭验证码界面
    OPEN_RISK_VERIFY_DIALOG(23),        // 短信登陆时-验证dialog
    CLICK_RISK_VERIFY_CANCEL(24),       // 短信登陆时-验证dialog取消按钮
    CLICK_RISK_VERIFY_CONFIRM(25),      // 短信登陆时-验证dialog验证按钮
    OPEN_RISK_VERIFY_VIEW(26),          // 短信登陆时-验证界面
    CLOSE_RISK_VERIFY_VIEW(27),         // 短信登陆时-关闭验证界面
    RISK_VERIFY_FAILED(28),             // 短信登陆时-验证失败
    RISK_VERIFY_SUCCEED(29),            // 短信登陆时-验证成功
    /**
     * Stage 30 is skipped, so from here stage equals ordinal plus two: this entry's ordinal is 29.
     */
    OPEN_REACTIVATE_BIZ_VIEW(31),// 短信登录时-业务重激活弹框
    CLICK_REACTIVATE_BIZ_CANCEL(32),// 短信登录时-业务重激活弹框取消
    CLICK_REACTIVATE_BIZ_CONFIRM(33) // 短信登录时-业务重激活弹框确认
}
