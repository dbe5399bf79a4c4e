/*
 * Obtains OAID, VAID and AAID through MdidSdkHelper and reports each stage to a single registered
 * listener. init must run first to store the application context. fetchOAID then loads the native
 * library, installs the asset certificate, sets a 2000 ms timeout and calls InitSdk, returning
 * before InitSdk when the library did not load. Results arrive two ways: InitSdk's return code,
 * which processInitResult maps to errors, and the supplier callback, which stores the ids and
 * persists non-empty ones via OAIDSPUtils. On failure the three fields become error_ plus the
 * code, while the getters prefer persisted values over these fields.
 */
package com.landaren.platform.sdk.devicefp.cn.oaid

import android.content.Context
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import com.getkeepsafe.relinker.ReLinker
import com.landaren.platform.sdk.devicefp.cn.utils.OAIDSPUtils
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 *  desc :  OAID获取工具类
 *
 */
internal object OAIDHelper: IOaidHelperInterface {

    private const val TAG = "OAIDHelper"

    /**
     * Set by init; while it is null, fetchOAID returns at once and the getters skip the persisted
     * values.
     */
    private var applicationContext: Context? = null

    /**
     * Set by loadSo; setupCer, setTimeout and the InitSdk call are all skipped while it is false.
     */
    private var isSoLoaded = false

    /**
     * Once true, later fetchOAID calls skip reinstalling the certificate; it stays false when
     * InitCert returns false or throws, so the next fetch tries again.
     */
    private var isCertInit = false

    private var listener: IOAIDHelperListener? = null

    /**
     * In-memory ids hold either the supplier's value or an error_ marker, and the getters read
     * them only when nothing non-empty is persisted.
     */
    private var oaid: String? = null

    private var vaid: String? = null

    private var aaid: String? = null

    /**
     * 初始化 OAIDHelper
     *
     * @param context
     */
    override fun init(context: Context) {
        // Keeps the application context rather than the one passed in, so this singleton does not
        // hold on to an activity.
        applicationContext = context.applicationContext
    }

    /**
     * 获取OAID
     */
    override fun fetchOAID() {
        // 确定一定要先初始化Context，然后再开始获取OAID
        val context = applicationContext ?: return

        // 优先对 so 文件进行加载
        // 注意：即使so文件缺失，也不会造成崩溃
        loadSo(context)

        // 设置三方so加载成功后的证书,三方参数文件要以pem后缀命名
        // 注意：即使证书缺失也不会造成崩溃
        setupCer(context)

        // 设置全局超时时间 ms
        setTimeout(2000)

        // When loading failed, loadSo has already reported LOAD_SO and set error markers, so
        // InitSdk and processInitResult are never reached.
        if (!isSoLoaded) return

        // 初始化结果通过返回值及回调返回
        val initSdkResult: Int? = try {
            // The return code and the callback are separate channels: a known error code goes to
            // processInitResult, while the lambda fills the ids when a supplier arrives.
            MdidSdkHelper.InitSdk(context, true) { idSupplier ->
                if (idSupplier == null) {
                    fillingErrorId(OAIDErrCode.CALL_INIT_SUPPLIER_ERROR_CODE)
                    listener?.onResult(
                        OAIDStage.INIT,
                        OAIDErrCode.CALL_INIT_SUPPLIER_ERROR_CODE,
                        "supplier null"
                    )
                    return@InitSdk
                }
                val isSupported = idSupplier.isSupported // 判断是否支持oaid获取
                val isLimited = idSupplier.isLimited
                oaid = idSupplier.oaid // 获取oaid
                vaid = idSupplier.vaid //获取vaid
                aaid = idSupplier.aaid //获取aaid
                // Null or empty ids become error_1001003 and are not persisted, so a value saved
                // by an earlier run stays readable through the getters.
                if (oaid.isNullOrEmpty()) oaid = "error_${OAIDErrCode.ID_EMPTY_ERROR_CODE}"
                else OAIDSPUtils.saveOAID(context.applicationContext, oaid!!)

                if (vaid.isNullOrEmpty()) vaid = "error_${OAIDErrCode.ID_EMPTY_ERROR_CODE}"
                else OAIDSPUtils.saveVAID(context.applicationContext, vaid!!)

                if (aaid.isNullOrEmpty()) aaid = "error_${OAIDErrCode.ID_EMPTY_ERROR_CODE}"
                else OAIDSPUtils.saveAAID(context.applicationContext, aaid!!)

                // Only the oaid decides the outcome; a missing vaid or aaid alone still reports
                // code 0, with their error markers in the message.
                if (oaid?.startsWith("error_") == true)
                    listener?.onResult(
                        OAIDStage.INIT_END,
                        OAIDErrCode.ID_EMPTY_ERROR_CODE,
                        "oaid: $oaid\nvaid: $vaid\naaid: $aaid\nisSupported: $isSupported\nisLimited: $isLimited"
                    )
                else
                    listener?.onResult(OAIDStage.INIT_END, 0, "oaid: $oaid\nvaid: $vaid\naaid: $aaid")
            }
        } catch (t: Throwable) {
            // Any throwable from InitSdk yields a null result, which matches no branch in
            // processInitResult, so only INIT with 1002005 is reported.
            fillingErrorId(OAIDErrCode.CALL_INIT_UNKNOWN_ERROR_CODE)
            t.printStackTrace()
            listener?.onResult(OAIDStage.INIT, OAIDErrCode.CALL_INIT_UNKNOWN_ERROR_CODE, t.message)
            null
        }

        processInitResult(initSdkResult)
    }

    /**
     * 获取 OAID
     *
     * @return OAID 可能为空
     */
    override fun getOAID(): String? {
        // 优先读取本地缓存的OAID
        val context = applicationContext
        // A persisted non-empty value wins over the in-memory one, so an error marker from a later
        // failed fetch stays hidden once an id was saved.
        val spOaid = context?.let { OAIDSPUtils.getOAID(it) }
        return if (spOaid.isNullOrEmpty()) oaid else spOaid
    }

    // 获取VAID
    override fun getVAID(): String? {
        // 优先读取本地缓存的VAID
        val context = applicationContext
        val spVaid = context?.let { OAIDSPUtils.getVAID(it) }
        return if (spVaid.isNullOrEmpty()) vaid else spVaid
    }

    // 获取AAID
    override fun getAAID(): String? {
        // 优先读取本地缓存的AAID
        val context = applicationContext
        val spAaid = context?.let { OAIDSPUtils.getAAID(it) }
        return if (spAaid.isNullOrEmpty()) aaid else spAaid
    }

    override fun registerListener(listener: IOAIDHelperListener) {
        // Only one listener is kept; registering again replaces it, and events raised before
        // registration are not delivered.
        OAIDHelper.listener = listener
    }

    /**
     * 加载so
     */
    private fun loadSo(context: Context) {
        try {
            // A failure here, such as a missing library, is caught and reported as LOAD_SO instead
            // of reaching the caller.
            ReLinker.log { msg ->
                Log.i(TAG, "relinker: $msg")
            }.loadLibrary(context.applicationContext, "msaoaidsec")
            isSoLoaded = true
        } catch (t: Throwable) {
            fillingErrorId(OAIDErrCode.LOAD_SO_ERROR_CODE)
            t.printStackTrace()
            isSoLoaded = false
            listener?.onResult(OAIDStage.LOAD_SO, OAIDErrCode.LOAD_SO_ERROR_CODE, t.message)
        }
    }

    /**
     * 设置三方so加载成功后的证书,三方参数文件要以pem后缀命名
     */
    private fun setupCer(context: Context) {
        if (!isSoLoaded) {
            return
        }
        if (!isCertInit) {
            try {
                val cert = loadPemFromAssetFile(context)
                // If reading the asset failed, an empty string is passed on, and
                // loadPemFromAssetFile has already set the SETUP_CER markers.
                isCertInit = MdidSdkHelper.InitCert(context, cert)
            } catch (t: Throwable) {
                fillingErrorId(OAIDErrCode.SETUP_CER_ERROR_CODE)
                t.printStackTrace()
                listener?.onResult(OAIDStage.SETUP_CER, OAIDErrCode.SETUP_CER_ERROR_CODE, t.message)
            }
        }
    }

    /**
     * 设置全局超时
     *
     * @param timeOut ms时间
     */
    private fun setTimeout(timeOut: Long) {
        if (!isSoLoaded) {
            return
        }
        try {
            // Timeout failures are only printed; they set no error markers and do not notify the
            // listener.
            MdidSdkHelper.setGlobalTimeout(timeOut)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * 处理初始化返回结果
     */
    private fun processInitResult(initSdkResult: Int?) {
        try {
            // Checks five known codes; any other value, including null and 0, leaves fields and
            // listener untouched. Example: 1008612 sets all three ids to error_1008612 and reports
            // INIT_END with "device not support!".
            if (initSdkResult == OAIDErrCode.CALL_INIT_ERROR_CERT_ERROR_CODE) {// 未检测到有效的证书文件，请检查是否接入证书文件
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_CERT_ERROR_CODE)
                listener?.onResult(OAIDStage.INIT_END, OAIDErrCode.CALL_INIT_ERROR_CERT_ERROR_CODE, "cer file not exist or invalied!")
            } else if (initSdkResult == OAIDErrCode.CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE) { // 不支持的厂商
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE)
                listener?.onResult(OAIDStage.INIT_END, OAIDErrCode.CALL_INIT_ERROR_MANUFACTURER_NOSUPPORT_CODE, "manufacturer not support!")
            } else if (initSdkResult == OAIDErrCode.CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE) { // 不支持的设备
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE)
                listener?.onResult(OAIDStage.INIT_END, OAIDErrCode.CALL_INIT_ERROR_DEVICE_NOSUPPORT_CODE, "device not support!")
            } else if (initSdkResult == OAIDErrCode.CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE) { // 加载配置文件出错
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE)
                listener?.onResult(OAIDStage.INIT_END, OAIDErrCode.CALL_INIT_ERROR_LOAD_CONFIGFILE_CODE, "load config file error!")
            } else if (initSdkResult == OAIDErrCode.CALL_INIT_ERROR_SDK_CALL_ERROR_CODE) { // SDK调用出错
                fillingErrorId(OAIDErrCode.CALL_INIT_ERROR_SDK_CALL_ERROR_CODE)
                listener?.onResult(OAIDStage.INIT_END, OAIDErrCode.CALL_INIT_ERROR_SDK_CALL_ERROR_CODE, "sdk call error!")
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * 加载证书
     */
    private fun loadPemFromAssetFile(context: Context): String {
        val packageName = context.packageName
        return try {
            //assets 文件夹下的证书文件名称
            val inputStream = context.assets.open("$packageName.cert.pem")
            val bufferReader = BufferedReader(
                InputStreamReader(inputStream)
            )
            val buffer = StringBuilder()
            while (true) {
                // Each line gets its newline back because readLine strips line endings.
                val line = bufferReader.readLine() ?: break
                buffer.append(line)
                buffer.append('\n')
            }
            bufferReader.close()
            buffer.toString()
        } catch (e: Throwable) {
            fillingErrorId(OAIDErrCode.SETUP_CER_ERROR_CODE)
            e.printStackTrace()
            ""
        }
    }

    /**
     * All three ids get the same marker, for example error_1002002 after a library load failure,
     * overwriting values from an earlier successful callback.
     */
    private fun fillingErrorId(errorCode: Int) {
        oaid = "error_$errorCode"
        vaid = "error_$errorCode"
        aaid = "error_$errorCode"
    }

}
