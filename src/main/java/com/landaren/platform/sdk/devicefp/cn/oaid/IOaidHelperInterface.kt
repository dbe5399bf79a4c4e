/*
 * Contract for an OAID source: init stores a context, fetchOAID starts the lookup, and the getters
 * return the identifiers found.
 */
package com.landaren.platform.sdk.devicefp.cn.oaid

import android.content.Context

/**
 *  desc : OAID相关功能接口
 *
 */
interface IOaidHelperInterface {

    fun init(context: Context)

    fun fetchOAID()

    fun getOAID(): String?

    // 获取VAID
    fun getVAID(): String?

    // 获取AAID
    fun getAAID(): String?

    fun registerListener(listener: IOAIDHelperListener)

}
