/*
 * Receives each OAID outcome as a stage, a numeric code and a message.
 */
package com.landaren.aerial.cn

interface IOAIDHelperListener {

    fun onResult(stage: OAIDStage, code: Int, msg: String)

}
