package com.landaren.platform.sdk.devicefp.cn.constants

/**
 *  desc : OAID 错误码
 *
 * 记录调用鉴权接口的返回错误码，正常应该为 0；错误如下：
 * 1008611：不支持的厂商
 * 1008612：不支持的设备
 * 1008613：加载配置文件出错
 * 1008615：SDK调用出错
 * 1008616：证书未初始化或证书无效
 */
object OAIDErrCode {

    // 记录获取OAID结果，正常应该为 0
    const val GET_OAID_SUCCEED_CODE = 0

    /************ MsgFramework详细错误码 *************/

    // 初始化过程中  返回错误码(加载so异常)
    const val LOAD_SO_ERROR_CODE = 1002002

    // 初始化过程中  返回错误码(配置证书异常)
    const val SETUP_CER_ERROR_CODE = 1002003

    // 初始化过程中  返回错误码(返回结果IdSupplier为空)
    const val CALL_INIT_SUPPLIER_ERROR_CODE = 1002004

    // 初始化过程中  返回错误码(未知错误)
    const val CALL_INIT_UNKNOWN_ERROR_CODE = 1002005

    /************ Reflection详细错误码 *************/
    // 初始化过程中返回的错误码 参数为空
    const val REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL = 1001001

    // 初始化过程中返回的错误码(IdSupplier为null)
    const val REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL = 1001002

    // 初始化过程中返回的错误码(返回id为空)
    const val ID_EMPTY_ERROR_CODE = 1001003

    // 初始化过程中返回的错误码(反射调用过程中出现异常)
    const val REFLECT_INIT_ERROR_OTHER = 1001004

    // 初始化未完成
    const val OAID_INIT_NOT_FINISH = 1001005

    // 证书文件不存在或无效
    const val CALL_INIT_ERROR_CERT_ERROR_CODE = 1008616

    /**
     * InitSdk returns this when the device manufacturer is not supported; processInitResult maps
     * it to a "manufacturer not support!" INIT_END callback.
     */
    const val CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE = 1008611

    /**
     * InitSdk result for an unsupported device, reported by processInitResult as "device not
     * support!".
     */
    const val CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE = 1008612

    /**
     * InitSdk result when the config file fails to load.
     */
    const val CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE = 1008613


    // 增加Android 10自动跳过操作
    // 特殊处理，只限Android 10
    const val CALL_INIT_SKIP_ANDROID_10 = 1000001

    /**
     * InitSdk result for an SDK call error; like the other 10086xx codes it is matched by exact
     * value in processInitResult.
     */
    const val CALL_INIT_ERROR_SDK_CALL_ERROR_CODE = 1008615
}
