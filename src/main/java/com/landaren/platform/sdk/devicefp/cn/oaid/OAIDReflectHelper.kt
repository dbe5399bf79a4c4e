/*
 * Fetches the device advertising IDs (OAID, VAID, AAID) by reaching the MDID SDK only through
 * reflection, so the app runs whether or not that SDK is bundled. The caller runs init, then
 * registerListener, then fetchOAID. fetchOAID first gates on SDK version and OS level, then calls
 * InitSdk with a proxied listener whose callback sends the ID supplier to one of two
 * processSupplier overloads. Every outcome is written into the shared ID fields, either as real
 * IDs or as "error_" placeholders, and reported once through the listener. The getters prefer
 * values already saved by OAIDSPUtils over these in-memory fields.
 */
package com.landaren.platform.sdk.devicefp.cn.oaid

import android.content.Context
import android.os.Build
import android.util.Log
import com.landaren.aerial.cn.OAIDStage
import com.landaren.platform.sdk.devicefp.cn.constants.OAIDErrCode
import com.landaren.platform.sdk.devicefp.cn.utils.OAIDSPUtils
import com.landaren.platform.sdk.devicefp.cn.utils.ReflectionUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

object OAIDReflectHelper : IOaidHelperInterface {

    private val TAG = OAIDReflectHelper::class.java.simpleName
    /**
     * Without init this stays null, so fetched IDs are never saved and the getters fall back to
     * the in-memory fields.
     */
    private var applicationContext: Context? = null
    private var oaid: String? = null
    private var vaid: String? = null
    private var aaid: String? = null
    /**
     * Only one listener is kept and registerListener replaces it; with none registered, results
     * are only left in the ID fields.
     */
    private var listener: IOAIDHelperListener? = null

    override fun init(context: Context) {
        applicationContext = context.applicationContext
    }

    override fun fetchOAID() {
        // An empty string means the MDID helper class or its version field could not be read, so a
        // missing SDK also goes through the OS-level gate below.
        val oaidSdkVer = getMdidSdkVersion()

        // Older (or missing) MDID SDK versions are only attempted on Android Q and above
        if (oaidSdkVer.isEmpty() || oaidSdkVer < "20220520") {
            val osVersion = Build.VERSION.SDK_INT
            if (osVersion < Build.VERSION_CODES.Q) {
                fillingErrorId(OAIDErrCode.CALL_INIT_SKIP_ANDROID_10)
                listener?.onResult(
                    OAIDStage.INIT,
                    OAIDErrCode.CALL_INIT_SKIP_ANDROID_10,
                    "os_version:$osVersion oaid_version:$oaidSdkVer"
                )
                Log.i(TAG, "get oaid skip, os_version:$osVersion")
                return
            }
        }

        Log.i(TAG, "get oaid start, oaid_version[$oaidSdkVer]")

        // If the reflective call below throws, this stays null and processInitResult matches none
        // of its codes, so the catch block's report is the only one.
        var errCode: Any? = null
        try {
            val mdidSdkHelper = ReflectionUtils.newInstance("com.bun.miitmdid.core.MdidSdkHelper")
            // InitSdk gets the application context, the flag true and a generated
            // IIdentifierListener instance, and its return value is kept as an Int code for
            // processInitResult.
            errCode = ReflectionUtils.invokeMethod(
                mdidSdkHelper, "InitSdk", arrayOf(
                    Context::class.java, Boolean::class.java,
                    ReflectionUtils.getClass("com.bun.miitmdid.interfaces.IIdentifierListener")
                ), arrayOf(
                    applicationContext, true,
                    ReflectionUtils.newInstanceInterface(
                        OAIDReflectHelper::class.java.classLoader,
                        "com.bun.miitmdid.interfaces.IIdentifierListener",
                        object : IResultProxy {
                            // The argument count picks the handler: one argument is the supplier
                            // alone, and two arguments are an isSupported flag followed by the
                            // supplier. Every interface method invoked returns null.
                            override fun invoke(proxy: Any?, method: Method?, args: Array<Any>?): Any? {
                                when {
                                    args != null && args.size == 1 -> {
                                        processSupplier(args[0])
                                    }
                                    args != null && args.size == 2 -> {
                                        processSupplier(args[0], args[1])
                                    }
                                    else -> {
                                        // Any other argument shape, including null args, marks all
                                        // three IDs with the same error code.
                                        fillingErrorId(OAIDErrCode.REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL)
                                        listener?.onResult(
                                            OAIDStage.INIT,
                                            OAIDErrCode.REFLECT_INIT_ERROR_CALLBACK_ARGS_NULL,
                                            "init result args invalid!"
                                        )
                                    }
                                }
                                return null
                            }
                        })
                ))
        } catch (e: Throwable) {
            e.printStackTrace()
            fillingErrorId(OAIDErrCode.REFLECT_INIT_ERROR_OTHER)
            listener?.onResult(
                OAIDStage.INIT,
                OAIDErrCode.REFLECT_INIT_ERROR_OTHER,
                e.toString()
            )
        }

        // InitSdk's own return code is checked here, apart from the IDs, which only arrive through
        // the proxy's invoke.
        processInitResult(errCode as Int?)

    }

    /**
     * The helper is instantiated only to read SDK_VERSION_CODE, and any failure is logged as a
     * warning rather than thrown.
     */
    private fun getMdidSdkVersion(): String {
        try {
            val mdidSdkHelper = ReflectionUtils.newInstance("com.bun.miitmdid.core.MdidSdkHelper")
            val sdkVerCode = ReflectionUtils.getFieldValue(mdidSdkHelper, "SDK_VERSION_CODE")
            return sdkVerCode.toString()
        } catch (e: Throwable) {
            Log.w(TAG, e.message.toString())
        }

        return ""
    }

    override fun getOAID(): String? {
        // A non-empty saved value wins over the current field. Because "error_" placeholders are
        // never saved, a failed fetch leaves an earlier successful OAID readable here.
        val savedOaid = if (applicationContext != null) OAIDSPUtils.getOAID(applicationContext!!) else null
        return if (savedOaid.isNullOrEmpty()){
            oaid
        } else {
            savedOaid
        }
    }

    override fun getVAID(): String? {
        val savedVaid = if (applicationContext != null) OAIDSPUtils.getVAID(applicationContext!!) else null
        return if (savedVaid.isNullOrEmpty()){
            vaid
        } else {
            savedVaid
        }
    }

    override fun getAAID(): String? {
        val savedAaid = if (applicationContext != null) OAIDSPUtils.getAAID(applicationContext!!) else null
        return if (savedAaid.isNullOrEmpty()){
            aaid
        } else {
            savedAaid
        }
    }

    override fun registerListener(listener: IOAIDHelperListener) {
        this.listener = listener
    }

    /**
     * Only these five codes produce an INIT_END report here. Any other value, including null,
     * reports nothing.
     */
    private fun processInitResult(errCode: Int?) {
        try {
            if (errCode != null && errCode == OAIDErrCode.CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE) {
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    OAIDErrCode.CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE,
                    "manufacturer not support!"
                )
            } else if (errCode != null && errCode == OAIDErrCode.CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE) {
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    OAIDErrCode.CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE,
                    "device not support!"
                )
            } else if (errCode != null && errCode == OAIDErrCode.CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE) {
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    OAIDErrCode.CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE,
                    "load config file error!"
                )
            } else if (errCode != null && errCode == OAIDErrCode.CALL_INIT_ERROR_SDK_CALL_ERROR_CODE) {
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_SDK_CALL_ERROR_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    OAIDErrCode.CALL_INIT_ERROR_SDK_CALL_ERROR_CODE,
                    "sdk call error!"
                )
            } else if (errCode != null && errCode == OAIDErrCode.CALL_INIT_ERROR_CERT_ERROR_CODE) {
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_CERT_ERROR_CODE)
                listener?.onResult(
                    OAIDStage.INIT_END,
                    OAIDErrCode.CALL_INIT_ERROR_CERT_ERROR_CODE,
                    "cer file not exist or invalied!"
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the single-argument callback, in which the supplier is asked whether IDs are
     * supported.
     */
    private fun processSupplier(idSupplier: Any?) {
        Log.i(TAG, "use oaid version:1.2.1+")
        if (idSupplier == null) {
            fillingErrorId(OAIDErrCode.REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL)
            listener?.onResult(
                OAIDStage.INIT_END,
                OAIDErrCode.REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL,
                "init result supplier null!"
            )
            return
        }

        // The isSupported value only appears in the failure message and does not decide the
        // outcome.
        val isSupport = (ReflectionUtils.invokeMethod(idSupplier, "isSupported", null, null)) as Boolean?
        oaid = ReflectionUtils.invokeMethod(idSupplier, "getOAID", null, null) as String?
        vaid = ReflectionUtils.invokeMethod(idSupplier, "getVAID", null, null) as String?
        aaid = ReflectionUtils.invokeMethod(idSupplier, "getAAID", null, null) as String?

        if (oaid.isNullOrEmpty()) {
            // The placeholder goes only into the field and is never saved, so previously stored
            // IDs stay intact.
            oaid = "error_" + OAIDErrCode.ID_EMPTY_ERROR_CODE
        } else if (applicationContext != null) {
            OAIDSPUtils.saveOAID(applicationContext!!, oaid!!)
        }

        if (vaid.isNullOrEmpty()) {
            vaid = "error_" + OAIDErrCode.ID_EMPTY_ERROR_CODE
        } else if (applicationContext != null) {
            OAIDSPUtils.saveVAID(applicationContext!!, vaid!!)
        }

        if (aaid.isNullOrEmpty()) {
            aaid = "error_" + OAIDErrCode.ID_EMPTY_ERROR_CODE
        } else if (applicationContext != null) {
            OAIDSPUtils.saveAAID(applicationContext!!, aaid!!)
        }

        Log.i(TAG, "get oaid finish")

        // Only the OAID decides the result code: an empty VAID or AAID still reports success, with
        // its placeholder shown in the message.
        if (oaid != null && oaid!!.startsWith("error_")) {
            listener?.onResult(
                OAIDStage.INIT_END,
                OAIDErrCode.ID_EMPTY_ERROR_CODE,
                "oaid: $oaid,\nvaid:$vaid,\naaid:$aaid,\nisSupport:$isSupport"
            )
        } else {
            listener?.onResult(OAIDStage.INIT_END, OAIDErrCode.GET_OAID_SUCCEED_CODE, "oaid: $oaid,\nvaid:$vaid,\naaid:$aaid")
        }
    }

    /**
     * Handles the two-argument callback, where the support flag arrives as the first argument. The
     * storing and reporting steps match the single-argument overload.
     */
    private fun processSupplier(isSupport: Any?, idSupplier: Any?) {
        Log.i(TAG, "use oaid version:1.0.25")
        val isSupported = isSupport as Boolean?
        if (idSupplier == null) {
            fillingErrorId(OAIDErrCode.REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL)
            listener?.onResult(
                OAIDStage.INIT_END,
                OAIDErrCode.REFLECT_INIT_ERROR_CALLBACK_SUPPLIER_NULL,
                "init result supplier null!"
            )
            return
        }

        oaid = ReflectionUtils.invokeMethod(idSupplier, "getOAID", null, null) as String?
        vaid = ReflectionUtils.invokeMethod(idSupplier, "getVAID", null, null) as String?
        aaid = ReflectionUtils.invokeMethod(idSupplier, "getAAID", null, null) as String?

        if (oaid.isNullOrEmpty()) {
            oaid = "error_" + OAIDErrCode.ID_EMPTY_ERROR_CODE
        } else if (applicationContext != null) {
            OAIDSPUtils.saveOAID(applicationContext!!, oaid!!)
        }

        if (vaid.isNullOrEmpty()) {
            vaid = "error_" + OAIDErrCode.ID_EMPTY_ERROR_CODE
        } else if (applicationContext != null) {
            OAIDSPUtils.saveVAID(applicationContext!!, vaid!!)
        }

        if (aaid.isNullOrEmpty()) {
            aaid = "error_" + OAIDErrCode.ID_EMPTY_ERROR_CODE
        } else if (applicationContext != null) {
            OAIDSPUtils.saveAAID(applicationContext!!, aaid!!)
        }


        if (oaid != null && oaid!!.startsWith("error_")) {
            listener?.onResult(
                OAIDStage.INIT_END,
                OAIDErrCode.ID_EMPTY_ERROR_CODE,
                "oaid: $oaid,\nvaid:$vaid,\naaid:$aaid,\nisSupport:$isSupported"
            )
        } else {
            listener?.onResult(OAIDStage.INIT_END, OAIDErrCode.GET_OAID_SUCCEED_CODE, "oaid: $oaid,\nvaid:$vaid,\naaid:$aaid")
        }
    }

    /**
     * Sets all three IDs to the same "error_" string followed by the code, so getters return it
     * unless a saved value exists.
     */
    private fun fillingErrorId(errId: Int) {
        oaid = "error_$errId"
        vaid = "error_$errId"
        aaid = "error_$errId"
    }

    /**
     * Extending InvocationHandler lets the anonymous callback serve as the handler for the
     * interface instance built by newInstanceInterface.
     */
    interface IResultProxy : InvocationHandler
}
