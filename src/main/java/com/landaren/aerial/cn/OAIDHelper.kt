/*
 * Fetches the device OAID from the com.bun.miitmdid library purely through reflection and reports
 * outcomes to a single registered IOAIDHelperListener. init probes the library version, calls
 * InitSdk with a dynamic proxy standing in for IIdentifierListener, and hands InitSdk's returned
 * code to processInitResult; the proxy routes the library's callback to one of the two
 * processSupplier overloads by argument count. Results land in the shared oaid field, either a
 * real id that is also saved through SPUtils or an "error_<code>" marker written by
 * fillingErrorId. registerListener has to be called before init, or the results are dropped.
 */
package com.landaren.aerial.cn

import android.content.Context
import android.os.Build
import android.util.Log
import com.landaren.aerial.cn.utils.SPUtils
import com.landaren.aerial.core.utils.LogUtil
import com.landaren.platform.sdk.devicefp.cn.utils.ReflectionUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

object OAIDHelper {

    private const val TAG: String = "OAIDHelper"

    /**
     * Only one listener is kept; registerListener overwrites it, and every onResult call is
     * skipped while it is null.
     */
    internal var listener: IOAIDHelperListener? = null

    /**
     * Latest result for this process: a real OAID or an "error_<code>" marker; the field itself is
     * never persisted.
     */
    private var oaid: String? = null

    fun init(context: Context) {
        // SPUtils is initialised first because the version probe path and every later save or read
        // of the stored OAID rely on it.
        SPUtils.init(context)
        val versionCode = getMdidSdkVersion()
        // The version is compared as a string, character by character, and an empty result from a
        // failed probe also counts as old; on Android 10 and later the fetch goes ahead even with
        // an old or unknown library.
        if (versionCode.isEmpty() || versionCode < "20220520") {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // 旧版SDK或无法获取SDK版本时，低于Android 10的系统跳过获取
                fillingErrorId(CALL_INIT_SKIP_ANDROID_10)
                listener?.onResult(
                    OAIDStage.INIT,
                    CALL_INIT_SKIP_ANDROID_10,
                    "os_version:${Build.VERSION.SDK_INT} oaid_version:${versionCode}"
                )
                LogUtil.d("get oaid skip, os_version:${Build.VERSION.SDK_INT}")
                return
            }
        }
        LogUtil.d("get oaid start, oaid_version[${versionCode}]")
        // Stays null if reflection throws, which leaves processInitResult with nothing to report.
        var callMethodResult: Any? = null
        try {
            //1. new MdidSdkHelper()
            val mdidSdkHelper = ReflectionUtils.newInstance("com.bun.miitmdid.core.MdidSdkHelper")
            //2. InitSdk()
            callMethodResult = ReflectionUtils.invokeMethod(
                mdidSdkHelper,
                "InitSdk",
                arrayOf(
                    Context::class.java,
                    Boolean::class.javaPrimitiveType,
                    ReflectionUtils.getClass("com.bun.miitmdid.interfaces.IIdentifierListener")
                ),
                arrayOf(
                    context.applicationContext,
                    true,
                    ReflectionUtils.newInstanceInterface(
                        OAIDHelper::class.java.classLoader,
                        "com.bun.miitmdid.interfaces.IIdentifierListener",
                        object : initResultProxy {
                            // Handles any method invoked on the proxy: one argument is taken as
                            // the supplier alone, two as a support flag plus supplier, and any
                            // other count, including null args, records
                            // REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL.
                            override fun invoke(proxy: Any?, method: Method?, args: Array<Any>?): Any? {
                                when (args?.size) {
                                    1 -> {
                                        processSupplier(args[0])
                                    }
                                    2 -> {
                                        processSupplier(args[0], args[1])
                                    }
                                    else -> {
                                        fillingErrorId(REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL)
                                        listener?.onResult(
                                            OAIDStage.INIT,
                                            REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL,
                                            "init result args invalid!"
                                        )
                                    }
                                }
                                return null
                            }
                        },
                    ),
                )
            )

        } catch (e: Exception) {
            e.printStackTrace()
            fillingErrorId(REFLECT_INIT_ERROR_OTHER)
            listener?.onResult(OAIDStage.INIT, REFLECT_INIT_ERROR_OTHER, "$e")
        } catch (e: Error) {
            e.printStackTrace()
            fillingErrorId(REFLECT_INIT_ERROR_OTHER)
            listener?.onResult(OAIDStage.INIT, REFLECT_INIT_ERROR_OTHER, e.message ?: "reflection error!")
        }
        // Runs after the try block whether or not it failed, and handles only the code InitSdk
        // returned; the proxy callback reports through its own path.
        processInitResult(callMethodResult as Int?)
    }

    fun registerListener(listener: IOAIDHelperListener) {
        OAIDHelper.listener = listener
    }

    @JvmStatic
    fun getOAID(): String? {
        // A saved OAID wins over the in-memory value, so an error marker never hides a stored id;
        // with nothing saved, after fillingErrorId(REFLECT_INIT_ERROR_OTHER) the result is
        // "error_2002", and before any attempt it is null.
        val savedOaid = SPUtils.getOAID()
        if (savedOaid.isNotEmpty()) {
            return savedOaid
        }
        return oaid
    }

    @Suppress("LocalVariableName")
    private fun getMdidSdkVersion(): String {
        return try {
            val mdidSdkHelper = ReflectionUtils.newInstance("com.bun.miitmdid.core.MdidSdkHelper")
            // Reads the library's SDK_VERSION_CODE field and stringifies it; any Throwable along
            // the way yields an empty string.
            val SDK_VERSION_CODE = ReflectionUtils.getFieldValue(mdidSdkHelper, "SDK_VERSION_CODE")
            SDK_VERSION_CODE.toString()
        } catch (e: Throwable) {
            LogUtil.d(e.message.toString())
            ""
        }
    }

    /**
     * A null or unlisted code falls through with no callback.
     */
    private fun processInitResult(resultCode: Int?) {
        // Each matched code first marks oaid through fillingErrorId and then reports it at
        // INIT_END.
        when (resultCode) {
            CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE)
                // 不支持的设备厂商
                listener?.onResult(OAIDStage.INIT_END, CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE, "manufacturer not support!")
            }

            CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE)
                // 不支持的设备
                listener?.onResult(OAIDStage.INIT_END, CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE, "device not support!")
            }

            CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE)
                // 加载配置文件出错
                listener?.onResult(OAIDStage.INIT_END, CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE, "load config file error!")
            }
            CALL_INIT_ERROR_SDK_CALL_ERROR_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_SDK_CALL_ERROR_CODE)
                // SDK调用出错
                listener?.onResult(OAIDStage.INIT_END, CALL_INIT_ERROR_SDK_CALL_ERROR_CODE, "sdk call error!")
            }

            CALL_INIT_ERROR_CERT_ERROR_CODE -> {
                fillingErrorId(CALL_INIT_ERROR_CERT_ERROR_CODE)
                //证书不存在或证书无效
                listener?.onResult(OAIDStage.INIT_END, CALL_INIT_ERROR_CERT_ERROR_CODE, "cer file not exist or invalied!")
            }

        }
    }

    internal fun processSupplier(support: Any?, supplier: Any?) {
        /**
         *  旧版OAID SDK（1.0.25）的回调：参数为是否支持以及Supplier
         */
        Log.i(TAG, "use oaid version:1.0.25")
        // A missing or non-Boolean flag counts as unsupported.
        val isSupport = support as? Boolean ?: false
        if (isSupport.not()) {
            // 如果不支持的话
            fillingErrorId(CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE)
            listener?.onResult(
                OAIDStage.INIT_END,
                CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE,
                "manufacturer not support!"
            )
            return
        }
        if (supplier == null) {
            fillingErrorId(REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL)
            listener?.onResult(OAIDStage.INIT_END, REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL, "init result supplier null!")
            return
        }
        //4. getOAID()
        oaid = ReflectionUtils.invokeMethod(supplier, "getOAID", null, null) as String?
        if (oaid.isNullOrEmpty()) {
            // A null or empty id becomes "error_" plus REFLECT_INIT_ERROR_ID_EMPTY; only non-empty
            // values reach SPUtils.
            oaid = "error_$REFLECT_INIT_ERROR_ID_EMPTY"
        } else {
            SPUtils.saveOAID(oaid!!)
        }
        LogUtil.d("oaid: $oaid")
        // The prefix test sees the marker just written and reports REFLECT_INIT_ERROR_ID_EMPTY
        // together with the support flag; a real id reports GET_OAID_SUCCEED_CODE.
        if (oaid?.startsWith("error_") == true) {
            listener?.onResult(
                OAIDStage.INIT_END,
                REFLECT_INIT_ERROR_ID_EMPTY,
                "oaid: $oaid,\nisSupport:$isSupport"
            )
        } else {
            listener?.onResult(OAIDStage.INIT_END, GET_OAID_SUCCEED_CODE, "oaid: $oaid")
        }
    }

    internal fun processSupplier(supplier: Any?) {
        Log.i(TAG, "use oaid version:1.2.1")
        if (supplier == null) {
            fillingErrorId(REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL)
            listener?.onResult(OAIDStage.INIT_END, REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL, "init result supplier null!")
            return
        }
        //3. isSupported()
        val isSupported = ReflectionUtils.invokeMethod(supplier, "isSupported", null, null) as Boolean?
        //4. getOAID()
        oaid = ReflectionUtils.invokeMethod(supplier, "getOAID", null, null) as String?
        if (oaid.isNullOrEmpty()) {
            // As in the two-argument overload, an empty id becomes the marker; isSupported is only
            // echoed in the failure message and never stops the getOAID call.
            oaid = "error_$REFLECT_INIT_ERROR_ID_EMPTY"
        } else {
            SPUtils.saveOAID(oaid!!)
        }
        LogUtil.d("oaid: $oaid")
        if (oaid?.startsWith("error_") == true) {
            listener?.onResult(
                OAIDStage.INIT_END,
                REFLECT_INIT_ERROR_ID_EMPTY,
                "oaid: $oaid,\nisSupport:$isSupported"
            )
        } else {
            listener?.onResult(OAIDStage.INIT_END, GET_OAID_SUCCEED_CODE, "oaid: $oaid")
        }
    }

    internal fun fillingErrorId(errCode: Int) {

        // Only the in-memory value changes and nothing is saved, so a stored OAID still takes
        // precedence in getOAID.
        oaid = "error_$errCode"
    }

    /**
     * Type of the proxy handler passed to newInstanceInterface; it adds no methods to
     * InvocationHandler.
     */
    interface initResultProxy: InvocationHandler

}
