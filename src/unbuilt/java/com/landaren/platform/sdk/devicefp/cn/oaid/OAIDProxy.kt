/*
 * Picks the OAID helper, using OAIDHelper when relyOAIDSdk returns true and OAIDReflectHelper
 * otherwise.
 */
package com.landaren.platform.sdk.devicefp.cn.oaid

import com.landaren.platform.sdk.devicefp.cn.DeviceUniqueIdentifierCN

/**
 *  desc : OAID相关代理类
 *
 */
internal object OAIDProxy {

    fun getHelper(): IOaidHelperInterface {
        return if (DeviceUniqueIdentifierCN.relyOAIDSdk()) {
            OAIDHelper
        } else {
            OAIDReflectHelper
        }
    }
}
