/*
 * Holds the SDK version string as a compile-time constant for internal use.
 */
package com.landaren.platform.sdk.devicefp.cn.constants

internal object SDKConstant {

    /**
     *  SDK版本号
     */
    const val SDK_VERSION = "1.3.0"

}
