/*
 * Routes share requests from the host to one of several share back ends. init reads
 * share_config.json from assets, starts MobSDK, registers the settings of each recognised
 * platform, records its number in supportPlatform, and only then sets isInit; share refuses to run
 * until that flag is set. A request is parsed as JSON, checked against supportPlatform, optionally
 * held behind a WRITE_EXTERNAL_STORAGE request, then handed to shareDirect, which picks the
 * MiHoYo, HoYoLab, ShareSDK or Bili path from the platform number. Results go back through
 * IShareModule.IShareCallback, and the two callback methods serialise a result map for
 * FrameworkHandler.
 */
package com.torvinor.module.share

import android.content.Context
import android.text.TextUtils
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import com.bilibili.bplus.followingshare.BiliDynamicShare
import com.bilibili.bplus.followingshare.DynamicShareListener
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.utils.PermissionUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IShareModule
import com.landaren.hoyolab.share.core.action.HoYoLabShareAction
import com.landaren.hoyolab.share.core.listener.HoYoShareStatusListener
import com.landaren.myssdk.share.utils.MysShareStatusListener
import com.mob.MobSDK
import com.mob.OperationCallback
import com.torvinor.module.share.sora.ShareConst.SharePlatform
import com.torvinor.module.share.sora.ShareConst.ShareType
import org.json.JSONObject

/**
 * The private constructor means the only instance is the one built in HandlerHolder and exposed
 * through companion.instance, so all state below is shared by every caller.
 */
class ShareHandler private constructor() {
    /**
     * Public and mutable; funcName is read in shareDirect and passed to share4Bili, so callers set
     * these before calling share.
     */
    var moduleName = ""
    var funcName = ""
    var isInit: Boolean = false
    /**
     * Raw JSON of the most recent share call; preCheck parses it, and the module form of callback
     * reads webViewName and callbackName from it, so a web callback reflects whichever share ran
     * last.
     */
    private var shareParams: String? = ""
    /**
     * Platform numbers built from the config keys in platformInit; preCheck rejects any requested
     * platform that is not listed here.
     */
    private val supportPlatform = mutableListOf<Int>()



    /**
     * Nested object holding the single ShareHandler; it is created when companion.instance first
     * reads holder.
     */
    private object HandlerHolder {
        val holder: ShareHandler = ShareHandler()
    }

    /**
     * Any failure, such as a missing asset, a missing mob_app_key or mob_app_secret, or a
     * non-object platform entry, lands in the catch below before isInit is set, so share keeps
     * reporting "not init".
     */
    fun init(context: Context) {
        try {
            val jsonStr = context.assets.open("share_config.json").bufferedReader().use { it.readText() }
            val json = JSONObject(jsonStr)
            MobSDK.init(context, json.getString("mob_app_key"), json.getString("mob_app_secret"))
            // Runs before the policy grant is submitted, so the platform dev infos are already
            // handed to ShareSDK when the grant completes.
            platformInit(json)
            // The grant result is only logged; isInit does not wait for this callback and is set
            // on the next steps regardless of its outcome.
            MobSDK.submitPolicyGrantResult(true, object : OperationCallback<Void>() {
                override fun onComplete(result: Void?) {
                    LogUtils.i("share sdk submit policy grant succeed")
                }

                override fun onFailure(t: Throwable?) {
                    LogUtils.w("share sdk submit policy grant failed", t)
                }
            })

            // The isInit guard keeps a second successful init from registering a second observer,
            // while the SDK setup above still reruns each time.
            if (!isInit) {
                // Forwards permission and activity results from the host activity to
                // PermissionUtils, which is how the storage request issued in preCheck reaches its
                // onSuccess or onFailure.
                LifecycleManager.registerActivityObserver { _, status ->
                    run {
                        when (status) {
                            ActivityStatus.ON_REQUEST_PERMISSION_RESULT -> {
                                // A null result payload returns from the observer lambda without
                                // forwarding anything.
                                val data =
                                    (status as ActivityStatus).requestPermissionResultData
                                        ?: return@registerActivityObserver
                                PermissionUtils.onRequestPermissionsResult(
                                    ComboApplication.getCurrentActivity(),
                                    data.requestCode ?: -1, data.permission?.toTypedArray() ?: arrayOf(),
                                    data.grantResult
                                )
                            }
                            ActivityStatus.ON_ACTIVITY_RESULT -> {
                                val data =
                                    (status as ActivityStatus).activityResultData
                                        ?: return@registerActivityObserver
                                PermissionUtils.onActivityResult(
                                    ComboApplication.getCurrentActivity(),
                                    data.requestCode,
                                    data.resultCode, data.data
                                )
                            }
                            else -> {}
                        }
                    }
                }
            }

            isInit = true
        } catch (e: Exception) {
            LogUtils.w("shareHandler appOnCreate failed", e)
        }
    }


    /**
     * Clearing first means a repeated init rebuilds supportPlatform from the current config
     * instead of appending to the old list.
     */
    private fun platformInit(json: JSONObject) {
        supportPlatform.clear()
        val shareSDKList = mutableListOf<HashMap<String, Any>>()
        // Every top-level key is visited, including the app key and secret; keys not matched below
        // leave devinfo null and are skipped.
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            var devinfo: PlatformDevInfo? = null
            // These JSON key names must stay in step with the SharePlatform mapping in
            // shareDirect, or a platform can pass preCheck and then reach no share path.
            when(key) {
                "MiHoYoForward" -> devinfo = PlatformDevInfo.MiHoYoForward
                "HoYoLabMix" -> devinfo = PlatformDevInfo.HoYoLabMix
                "HoYoLabPic" -> devinfo = PlatformDevInfo.HoYoLabPic
                "Wechat" -> devinfo = PlatformDevInfo.Wechat
                "FacebookMessenger" -> devinfo = PlatformDevInfo.FacebookMessenger
                "WechatMoments" -> devinfo = PlatformDevInfo.WechatMoments
                "MiHoYoMix" -> devinfo = PlatformDevInfo.MiHoYoMIX
                "MiHoYoPic" -> devinfo = PlatformDevInfo.MiHoYoPic
                "MiHoYoComment" -> devinfo = PlatformDevInfo.MiHoYoComment
                "KakaoStory" -> devinfo = PlatformDevInfo.KakaoStory
                "QQ" -> devinfo = PlatformDevInfo.QQ
                "QZone" -> devinfo = PlatformDevInfo.QZone
                "SinaWeibo" -> devinfo = PlatformDevInfo.SinaWeibo
                "MiHoYoInstant" -> devinfo = PlatformDevInfo.MiHoYoInstant
                "Facebook" -> devinfo = PlatformDevInfo.Facebook
                "Twitter" -> devinfo = PlatformDevInfo.Twitter
                "Bilibili" -> devinfo = PlatformDevInfo.BiliPicText
                "HoYoLabComment" -> devinfo = PlatformDevInfo.HoYoLabComment
                "WhatsApp" -> devinfo = PlatformDevInfo.WhatsApp
                "Instagram" -> devinfo = PlatformDevInfo.Instagram
            }

            if (devinfo != null) {
                // getJSONObject throws if a recognised key holds a non-object value, which aborts
                // init through its catch after earlier platforms were already added to
                // supportPlatform.
                val platformJson = json.getJSONObject(key)
                devinfo.parseJson(platformJson)
                supportPlatform.add(devinfo.getPlatformShareNumber())
                // Only platforms marked as ShareSDK platforms have their dev info maps given to
                // ShareSDK; the others are only recorded as supported.
                if (devinfo.isShareSDKPlatform()) {
                    shareSDKList.add(devinfo.getDevInfoMap())
                }

            }
        }

        // ShareSDK.setPlatformDevInfos is skipped when no ShareSDK platform appears in the config.
        if (shareSDKList.isNotEmpty()) {
            ShareSDK.setPlatformDevInfos(shareSDKList)

        }
    }

    /**
     * Entry point for the host; it only stores params and delegates, and every result, including
     * the not-init failure, arrives through callback.
     */
    fun share(params: String?, callback: IShareModule.IShareCallback?) {
        if (isInit.not()) {
            callback?.onShareResult(ShareResult.SHARE_SHARE_FAILED, "share failed | not init")
            return
        }
        ComboLog.i("share")
        funcName = funcName
        moduleName = moduleName
        // Stored on the instance rather than passed along, because the web form of callback reads
        // it later.
        shareParams = params
        preCheck(callback)
    }

    private fun preCheck(callback: IShareModule.IShareCallback?) {
        // Only null is rejected here; an empty or malformed string fails inside the try below and
        // is reported as not JSON.
        if (shareParams == null) {
            callback?.onShareResult(ShareResult.SHARE_SHARE_FAILED, "share failed | empty params")
            return
        }
        try {
            // Any exception in this block is reported as "params is not the type of json",
            // including a missing platform or type key and any exception thrown synchronously by
            // shareDirect or the permission request.
            val json = JSONObject(shareParams)
            val platformNum = json.getInt("platform")
            // Example: a request with platform equal to SharePlatform.QZONE fails here when
            // share_config.json has no "QZone" key, even though shareDirect can map it.
            if (supportPlatform.contains(platformNum).not()) {
                callback?.onShareResult(
                    ShareResult.SHARE_SHARE_FAILED, "share failed | unsupported platformNum $platformNum"
                )
                return
            }
            val type = json.getInt("type")
            val images = json.optJSONArray("images")
            // Because && binds tighter than ||, this shares at once when the type is not IMAGE and
            // there is no images array, or when the platform is outside the six listed, or when
            // the storage permission is already held. Example: an IMAGE share to QQ without the
            // permission falls to the request branch, while the same share to SINAWEIBO goes
            // straight to shareDirect.
            if (type != ShareType.IMAGE && images == null || !(platformNum == SharePlatform.FACEBOOK || platformNum == SharePlatform.KAKAOSTORY ||
                        platformNum == SharePlatform.QQ || platformNum == SharePlatform.WECHAT || platformNum == SharePlatform.WECHATMOMENTS || platformNum == SharePlatform.TWITTER)
                || PermissionUtils.checkSelfPermission(
                    SDKConfig.instance.activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            ) {
                shareDirect(json, callback)
            } else {
                // The tip and go-to-settings texts come from BaseInfo string resources looked up
                // by key.
                val gotoSettingParam = PermissionUtils.GotoSettingUIParam(
                    "", BaseInfo.instance.getString("tips_share_goto_setting")
                )

                val tipsUI = PermissionUtils.TipsUIParam(
                    BaseInfo.instance.getString("tips_share_permission")
                )

                // The request code identifies this request when the result comes back through the
                // observer registered in init.
                val requestPermission = PermissionUtils.RequestPermissionParam(
                    100325,
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    object : PermissionUtils.RequestPermissionResultCallback {
                        override fun onSuccess() {
                            // On grant, the share continues with the JSON parsed before the
                            // request, not with whatever shareParams holds by then.
                            shareDirect(json, callback)
                        }

                        override fun onFailure() {
                            callback?.onShareResult(
                                ShareResult.SHARE_SHARE_FAILED,
                                "share Failed |  user do not grant for necessary permission"
                            )
                        }
                    },
                    tipsUI,
                    gotoSettingParam
                )

                PermissionUtils.requestPermission(
                    SDKConfig.instance.activity, requestPermission
                )
            }
        } catch (e: Exception) {
            ComboLog.d("params is not the type of json")
            callback?.onShareResult(
                ShareResult.SHARE_SHARE_FAILED, "share Failed | params is not the type of json"
            )
        }
    }

    /**
     * Public, so it can also be called without preCheck; in that case the supportPlatform check
     * and the permission gate are not applied.
     */
    fun shareDirect(json: JSONObject, callback: IShareModule.IShareCallback?) {
        val platformNum = json.getInt("platform")
        var platformDevInfo: PlatformDevInfo? = null
        // A platform number not listed here leaves platformDevInfo null, which falls through to
        // the final else below.
        when (platformNum) {
            SharePlatform.SINAWEIBO -> platformDevInfo = PlatformDevInfo.SinaWeibo
            SharePlatform.QQ -> platformDevInfo = PlatformDevInfo.QQ
            SharePlatform.WECHAT -> platformDevInfo = PlatformDevInfo.Wechat
            SharePlatform.TWITTER -> platformDevInfo = PlatformDevInfo.Twitter
            SharePlatform.KAKAOSTORY -> platformDevInfo = PlatformDevInfo.KakaoStory
            SharePlatform.QZONE -> platformDevInfo = PlatformDevInfo.QZone
            SharePlatform.WECHATMOMENTS -> platformDevInfo = PlatformDevInfo.WechatMoments
            SharePlatform.FACEBOOK -> platformDevInfo = PlatformDevInfo.Facebook
            SharePlatform.INSTAGRAM -> platformDevInfo = PlatformDevInfo.Instagram
            SharePlatform.WHATSAPP -> platformDevInfo = PlatformDevInfo.WhatsApp
            SharePlatform.FACEBOOKMESSENGER -> platformDevInfo = PlatformDevInfo.FacebookMessenger
            SharePlatform.MIHOYO_MIX -> platformDevInfo = PlatformDevInfo.MiHoYoMIX
            SharePlatform.MIHOYO_PIC -> platformDevInfo = PlatformDevInfo.MiHoYoPic
            SharePlatform.MIHOYO_COMMENT -> platformDevInfo = PlatformDevInfo.MiHoYoComment
            SharePlatform.HOYOLAB_MIX -> platformDevInfo = PlatformDevInfo.HoYoLabMix
            SharePlatform.HOYOLAB_PIC -> platformDevInfo = PlatformDevInfo.HoYoLabPic
            SharePlatform.HOYOLAB_COMMENT -> platformDevInfo = PlatformDevInfo.HoYoLabComment
            SharePlatform.MIHOYO_INSTANT -> platformDevInfo = PlatformDevInfo.MiHoYoInstant
            SharePlatform.MIHOYO_FORWARD_INSTANT -> platformDevInfo = PlatformDevInfo.MiHoYoForward
            SharePlatform.BILI_BILI -> platformDevInfo = PlatformDevInfo.BiliPicText
        }
        // Dispatch order matters: the MiHoYo and HoYoLab groups are matched by identity first,
        // then the ShareSDK flag, and only then the Bili entry.
        when (platformDevInfo) {
            // hoyolab || mihoyo
            PlatformDevInfo.MiHoYoMIX, PlatformDevInfo.MiHoYoPic, PlatformDevInfo.MiHoYoComment,
            PlatformDevInfo.MiHoYoInstant, PlatformDevInfo.MiHoYoForward,
            -> share4MiHoYo(callback, platformDevInfo, json)

            PlatformDevInfo.HoYoLabMix, PlatformDevInfo.HoYoLabPic, PlatformDevInfo.HoYoLabComment,
            -> share4HoYoLab(callback, platformDevInfo, json)

            else -> {
                // sharesdk
                if (platformDevInfo != null && platformDevInfo.isShareSDKPlatform()) {
                    share4ShareSDK(callback, platformDevInfo, platformNum, json)
                } else if (platformDevInfo == PlatformDevInfo.BiliPicText) {
                    share4Bili(callback, funcName, platformDevInfo, platformNum, json)
                } else {
                    LogUtils.d("share failed due to platformDevInfo error")
                }
            }
        }
    }

    // 对Mihoyo系列分享只处理了分享通知
    private fun share4MiHoYo(
        callback: IShareModule.IShareCallback?,
        platformDevInfo: PlatformDevInfo?, json: JSONObject
    ) {
        // The listener reports 0 to the caller as soon as the share starts; later success, cancel
        // or error events are only logged.
        platformDevInfo?.setPlatformShareParams(
            json, object : MysShareStatusListener {
                override fun onShareStart() {
                    LogUtils.d("share onShareStart")
                    callback?.onShareResult(
                        0, "share succeed"
                    )
                }

                override fun onShareSuccess() {
                    LogUtils.d("share onShareSuccess")
                }

                override fun onShareCancel() {
                    LogUtils.d("share onShareCancel")
                }

                override fun onShareError(errCode: Int) {
                    LogUtils.d("share onError errorCode $errCode")
                }
            },
        )
    }

    // 对hoyolab分享只处理了分享通知
    private fun share4HoYoLab(
        callback: IShareModule.IShareCallback?,
        platformDevInfo: PlatformDevInfo?, json: JSONObject
    ) {
        // The install check comes first, so an uninstalled client gives SHARE_SHARE_NOT_INSTALLED
        // and the share params are never applied.
        val isInstalled = HoYoLabShareAction(SDKConfig.instance.activity).isHoYoLABInstalled()
        if (isInstalled) {
            platformDevInfo?.setPlatformShareParams(json, object : HoYoShareStatusListener {
                override fun onShareStart() {
                    LogUtils.d("share onShareStart")
                    callback?.onShareResult(0, "share succeed")
                }

                override fun onShareSuccess() {
                    LogUtils.d("share onShareSuccess")
                }

                override fun onShareCancel() {
                    LogUtils.d("share onShareCancel")
                }

                override fun onShareError(errCode: Int) {
                    LogUtils.d("share onError errorCode $errCode")
                }
            },)
        } else {
            callback?.onShareResult(ShareResult.SHARE_SHARE_NOT_INSTALLED, "share failed| not install HoYoLab")
            return
        }
    }

    private fun share4ShareSDK(
        callback: IShareModule.IShareCallback?, platformDevInfo: PlatformDevInfo?, platformNum: Int, json: JSONObject
    ) {
        // A null dev info or an empty name gives the same unsupported-platform failure as
        // preCheck.
        val platformName = platformDevInfo?.getPlatformName()
        if (TextUtils.isEmpty(platformName)) {
            callback?.onShareResult(
                ShareResult.SHARE_SHARE_FAILED, "share failed | unsupported platformNum $platformNum"
            )
            return
        }

        val platform = ShareSDK.getPlatform(platformName)
        // For these nine platforms the share needs the client app on the device, which ShareSDK
        // reports through isClientValid.
        if (platformNum == SharePlatform.FACEBOOK || platformNum == SharePlatform.INSTAGRAM || platformNum == SharePlatform.KAKAOSTORY || platformNum == SharePlatform.QQ || platformNum == SharePlatform.WECHAT || platformNum == SharePlatform.WECHATMOMENTS || platformNum == SharePlatform.FACEBOOKMESSENGER || platformNum == SharePlatform.TWITTER || platformNum == SharePlatform.WHATSAPP) {
            if (!platform.isClientValid()) {
                callback?.onShareResult(ShareResult.SHARE_SHARE_NOT_INSTALLED, "share failed| not install ${platformName}")
                return
            }
        }
        // QZone is instead checked against a list of package names, any of which passes when
        // ShareUtils.isValidClient accepts it.
        if (platformNum == SharePlatform.QZONE && !ShareUtils.isValidClient(
                arrayOf(
                    "com.tencent.mobileqq", "com.tencent.mobileqqi", "com.tencent.qqlite",
                    "com.tencent.minihd.qq", "com.tencent.tim", "com.qzone"
                )
            )
        ) {
            callback?.onShareResult(ShareResult.SHARE_SHARE_NOT_INSTALLED, "share failed| not install ${platformName}")
            return
        }

        val extraDataMap = hashMapOf("platform" to platformNum, "type" to json.getInt("type"))
        // The listener is attached before share is called, so each outcome is relayed with the
        // platform and type as extra pairs; errors are also logged with their throwable.
        platform.platformActionListener = object : PlatformActionListener {
            override fun onComplete(sdkPlatform: Platform?, action: Int, result: HashMap<String, Any>?) {
                callback?.onShareResult(
                    0, "share succeed", "platform" to platformNum, "type" to json.getInt("type")
                )
            }

            override fun onCancel(sdkPlatform: Platform?, action: Int) {
                callback?.onShareResult(
                    ShareResult.SHARE_SHARE_CANCEL,
                    "share canceled",
                    "platform" to platformNum,
                    "type" to json.getInt("type")
                )
            }

            override fun onError(sdkPlatform: Platform?, action: Int, t: Throwable) {
                LogUtils.wtf("share onError", t)
                callback?.onShareResult(
                    ShareResult.SHARE_SHARE_FAILED, "share failed", "platform" to platformNum, "type" to
                            json.getInt("type")
                )
            }
        }
        // A fresh ShareParams is filled by the dev info from the request JSON and then passed to
        // platform.share.
        val shareParams = Platform.ShareParams()
        platformDevInfo?.setPlatformShareParams(shareParams, json)
        platform.share(shareParams)
    }

    private fun share4Bili(
        shareCallback: IShareModule.IShareCallback?,
        funcName: String, platformDevInfo: PlatformDevInfo?, platformNum: Int, json: JSONObject
    ) {
        // Unlike the MiHoYo and HoYoLab paths, the not-installed failure here carries the platform
        // and type pairs.
        val isInstalled: Boolean = BiliDynamicShare.hasSupportShareApp(SDKConfig.instance.activity)
        if (isInstalled.not()) {
            shareCallback?.onShareResult(
                ShareResult.SHARE_SHARE_NOT_INSTALLED,
                "share failed,bili not install",
                "platform" to platformNum,
                "type" to json.getInt("type")
            )
            return
        }
        // Success, failure and cancel are each relayed to the caller; the code and message from
        // onShareFailed are not passed on.
        if (platformDevInfo != null) {
            platformDevInfo.setPlatformShareParams(
                json, object : DynamicShareListener {
                    override fun onShareSuccess() {
                        shareCallback?.onShareResult(
                            0, "share succeed", "platform" to platformNum, "type" to json.getInt("type")
                        )
                    }

                    override fun onShareFailed(code: Int, msg: String?) {
                        shareCallback?.onShareResult(
                            ShareResult.SHARE_SHARE_FAILED,
                            "share failed",
                            "platform" to platformNum,
                            "type" to json.getInt("type")
                        )
                    }

                    override fun onShareCancel() {
                        shareCallback?.onShareResult(
                            ShareResult.SHARE_SHARE_CANCEL, "share canceled", "platform" to platformNum, "type" to
                                    json.getInt("type")
                        )
                    }
                },)
        }
    }

    /**
     * Builds a map with ret and msg, adds data only when it is non-null, and sends its JSON to
     * FrameworkHandler under funcName. Example: code 0, msg "share succeed" and null data produce
     * a JSON object with only ret and msg.
     */
    fun callback(funcName: String, code: Int, msg: String, data: Map<String?, Any>?) {
        val map = HashMap<String?, Any?>()
        map["ret"] = code
        map["msg"] = msg
        if (data != null) {
            map["data"] = data
        }
        FrameworkHandler.instance.callback(funcName, GsonUtils.toString(map))
    }


    /**
     * An empty module name falls back to the plain callback above; otherwise the map also carries
     * funcName and goes to FrameworkHandler.moduleCallback.
     */
    fun callback(moduleName: String, funcName: String, code: Int, msg: String, data: Map<String?, Any>?) {
        if (TextUtils.isEmpty(moduleName)) {
            callback(funcName, code, msg, data)
        } else {
            val map = HashMap<String?, Any?>()
            // For the web module, webViewName and callbackName are copied from the params of the
            // last share call, so this call must follow share for them to be present.
            if (TextUtils.equals(moduleName, "web")) { // 补充webViewName & callbackName
                val shareParamsMap = GsonUtils.toMaps(shareParams) // 上层传入参数
                if (shareParamsMap != null) {
                    if (shareParamsMap.containsKey("webViewName")) {
                        map["webViewName"] = shareParamsMap["webViewName"]
                    }
                    if (shareParamsMap.containsKey("callbackName")) {
                        map["callbackName"] = shareParamsMap["callbackName"]
                    }
                }
            }
            map["funcName"] = funcName
            map["ret"] = code
            map["msg"] = msg
            if (data != null) {
                map["data"] = data
            }
            FrameworkHandler.instance.moduleCallback(moduleName, GsonUtils.toString(map))
        }
    }

    companion object {
        /**
         * Declared as var, so reassigning it replaces the shared handler for every later caller
         * that reads instance.
         */
        var instance: ShareHandler = HandlerHolder.holder
    }
}
