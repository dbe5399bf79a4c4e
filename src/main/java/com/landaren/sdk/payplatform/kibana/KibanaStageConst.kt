package com.landaren.sdk.payplatform.kibana

/**
 * Kibana 阶段常量
 */
object KibanaStageConst {
    /**
     * 支付平台 Kibana 阶段名
     */
    const val KIBANA_STAGE_NAME = "pay_platform_stage"

    /**
     * 参数key
     */
    const val STAGE_PARAM = "stage_param"

    /**
     * 出现支付方式选择界面点击了支付按钮
     */
    const val STAGE_START_PAY = "start_pay_click"

    /**
     * 启动微信支付失败
     */
    const val STAGE_START_WECHAT_PAY_FAILED = "start_wechat_pay_failed"

    /**
     * 混合支付微信H5，拉起APP错误
     */
    const val STAGE_START_THIRD_PAY_H5_WECHAT_INTENT_ERROR = "start_third_pay_h5_wechat_intent_error"

    /**
     * 混合支付微信H5，拉起失败，重新加载原H5
     */
    const val STAGE_START_THIRD_PAY_H5_WECHAT_LOAD_ERROR = "start_third_pay_h5_wechat_load_error"

    /**
     * 开始调支付插件
     */
    const val STAGE_START_THIRD_PAY = "start_third_pay"

    /**
     * 开始调起H5微信支付
     */
    const val STAGE_START_THIRD_PAY_H5_WECHAT = "start_third_pay_h5_wechat"

    /**
     * 收到支付请求
     */
    const val STAGE_RECEIVE_PAY = "receive_pay"

    /**
     * 原生支付创建订单成功
     */
    const val STAGE_CREATE_ORDER_SUCCESS = "native_create_order_success"

    /**
     * 原生支付创建订单失败
     */
    const val STAGE_CREATE_ORDER_FAILED = "native_create_order_failed"

    /**
     * 第三方支付结果
     */
    const val STAGE_THIRD_PAY_RESULT = "third_pay_result"

    /**
     * 最终支付状态
     */
    const val STAGE_FINAL_PAY_RESULT = "final_pay_result"

    /**
     * H5收银台调起支付
     */
    const val STAGE_H5_CASHIER_CALL_PAY = "h5_cashier_call_pay"

    /**
     * H5收银台调起微信，但微信未安装
     */
    const val STAGE_H5_CASHIER_CALL_WECHAT_NOT_INSTALL = "h5_cashier_call_wechat_not_install"

    /**
     * 混合支付展示失败
     */
    const val STAGE_H5_CASHIER_SHOW_FAILED = "show_h5_cashier_success"

    /**
     * 混合支付展示成功
     */
    const val STAGE_H5_CASHIER_SHOW_SUCCESS = "show_h5_cashier_success"

    /**
     * 展示H5支付界面
     */
    const val STAGE_SHOW_H5 = "show_h5_cashier"

    /**
     * 展示原生支付界面
     */
    const val STAGE_SHOW_NATIVE = "show_native_cashier"

    /**
     * 展示原生支付界面成功
     */
    const val STAGE_SHOW_NATIVE_SUCCESS = "show_native_cashier_success"

    /**
     * 原生支付收银台切换支付方式
     */
    const val STAGE_NATIVE_CASHIER_CHANGE_SELECT = "native_cashier_change_select"

    /**
     * 原生请求支付列表成功
     */
    const val STAGE_NATIVE_REQUEST_PAY_LIST_SUCCESS = "native_request_pay_list_success"

    /**
     * 原生请求支付列表失败
     */
    const val STAGE_NATIVE_REQUEST_PAY_LIST_FAILED = "native_request_pay_list_failed"
}
