/*
 * Holds the account SDK's fixed Chinese user-facing strings for dialogs, toasts and permission
 * prompts as compile-time constants. Constants with %s or %d placeholders are templates that must
 * be filled with matching arguments. All other constants are shown as they are.
 */
package com.landaren.platform.account.sdk.constant

object Tips {
    const val CAMERA_TITLE = "相机权限"

    const val MEDIA_TITLE = "储存权限"

    const val GO_TO_UNLOCK = "去解锁"

    const val ACCOUNT_LOCK_TEXT = "当前账号已锁定，需要先解除锁定才能正常登录"

    const val ACCOUNT_LOCK_TITLE = "账号已锁定"

    const val GO_SETTING = "去开启"

    /**
     * Each *_TIP explains why a permission is requested. The paired *_SETTING_TIP sends the user
     * to system settings (设置-应用) to turn it on.
     */
    const val REAL_PERSON_CAMERA_TIP =
        "为了正常使用人脸识别功能，需要获取您的相机权限。"

    const val REAL_PERSON_CAMERA_SETTING_TIP =
        "请在设置-应用中开启相机权限，以正常使用人脸识别功能。"

    const val USER_APPEAL_CAMERA_TIP =
        "为了正常使用反馈中心图片上传功能，需要获取您的相机权限。"

    const val USER_APPEAL_CAMERA_SETTING_TIP =
        "请在设置-应用中开启相机权限，以正常使用拍照功能。"

    const val USER_APPEAL_MEDIA_TIP =
        "为了正常使用反馈中心图片上传功能，需要获取您的储存权限。"

    const val USER_APPEAL_MEDIA_SETTING_TIP =
        "请在设置-应用中开启储存空间权限，以正常使用图片上传功能。"

    const val RISK_DIALOG_TITLE = "身份验证"

    const val EXIT_DIALOG_TITLE = "中断登录"

    const val EXIT_DIALOG_MESSAGE = "点击“返回”将中断登录，确定返回？"

    const val NETWORK_ERR_TIP = "网络异常，请检查网络环境后再试"

    const val SWITCH_ACCOUNT_FAILED = "登录失败，请稍后再试"

    const val GEETEST_ERR_TIP = "智能验证码失败，请重试"
    const val BIND_PHONE_SUCCESS = "手机号绑定成功"

    const val AGREEMENT_TITLE = "用户协议及隐私政策"
    const val AGREEMENT_DIALOG_PRE = "请您仔细阅读下述文本并确认是否同意"
    /**
     * The text before the two %s slots matches AGREEMENT_DIALOG_PRE exactly, and the NOTICE pair
     * works the same way, so keep the two constants of each pair in sync.
     */
    const val AGREEMENT_DIALOG_FORMAT = "请您仔细阅读下述文本并确认是否同意%s和%s"
    const val AGREEMENT_NOTICE_PRE = "我已阅读并同意"
    const val AGREEMENT_NOTICE_FORMAT = "我已阅读并同意%s和%s"

    /**
     * There are three %s slots: the first two are joined with no separator and the third follows
     * 和.
     */
    const val ONEKEY_AGREEMENT_DIALOG_FORMAT = "请您仔细阅读下述文本并确认是否同意%s%s和%s"
    const val ONEKEY_AGREEMENT_NOTICE_FORMAT = "我已阅读并同意%s%s和%s"

    const val PHONE_NUMBER_ERR_TIP = "手机号格式错误"
    const val TOKEN_INVALID_TIP = "登录态失效，请重新登录"

    const val LOGIN_CHANGE_PWD_SUCCEED = "修改密码成功"

    const val AUTH_LOGIN = "授权登录"
    const val ONEKEY_LOGIN_GETPHONE_ERR_TIP = "一键登录失败，请使用普通登录方式"


    const val DELETING_DIALOG_TITLE = "账号注销中"
    /**
     * The confirmation period of 3 days is fixed in this text, while the biz variant below takes
     * it as an argument.
     */
    const val DELETING_DIALOG_MESSAGE =
        "当前账号正在“注销确认期”中\n是否重新激活账号并登录？\n请注意，重新激活后注销流程将取消。\n※注销确认期为自提交注销起3天内。"
    /**
     * Arguments go %s first, then %d. %d needs an integer, so a String such as
     * LoginEntity.deleteAfterDays must be converted first, or formatting throws
     * IllegalFormatConversionException.
     */
    const val DELETING_BIZ_DIALOG_MESSAGE =
        "当前%s账号正在“注销确认期”中\n是否重新激活账号并登录？\n请注意，重新激活后注销流程将取消。\n※注销确认期为自提交注销起%d天内。"

    const val REACTIVE = "重新激活"
    const val CONFIRM = "确定"
    const val CANCEL = "取消"
    const val AGREE = "同意"
    const val DISAGREE = "不同意"

    // 用户中心个人信息相关
    const val USER_CENTER_REQUEST_FAILED = "请求失败，请返回重试"
    const val USER_CENTER_CHANGE_PWD_SUCCEED = "修改密码成功，下次登录请使用新密码"
    const val RESET_PASSWORD_DIALOG_TITLE = "重置密码"

    const val CAPTCHA_IS_SEND = "请填写已发送的验证码"

    /**
     * Both names are padded with a space on each side, so they need no extra spacing when put into
     * the agreement templates.
     */
    const val USER_PROTOCOL_NAME = " 《星辰用户协议》 "
    const val PRIVACY_PROTOCOL_NAME = " 《星辰隐私政策》 "
}
