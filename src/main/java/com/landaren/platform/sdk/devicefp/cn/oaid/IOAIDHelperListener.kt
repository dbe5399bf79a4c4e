package com.landaren.platform.sdk.devicefp.cn.oaid

import com.landaren.aerial.cn.OAIDStage

/**
 * Receives per-stage results; code 0 means success, any other code is one of the OAIDErrCode
 * values.
 */
interface IOAIDHelperListener {
    /**
     * 状态回调处理
     *
     * @param stage 当前阶段
     * @param code 状态码，0-成功
     * @param msg 结果信息
     * 如果成功则返回：oaid、vaid、aaid
     * 如果失败则返回：具体错误内容
     */
    fun onResult(stage: OAIDStage, code: Int, msg: String?)
}
