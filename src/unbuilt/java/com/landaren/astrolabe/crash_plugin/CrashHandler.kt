/*
 * Enriches a crash log file that is already on disk with runtime metadata, then optionally records
 * the log for attachment upload and reports a mapping for it. crashHappen is the entry point. It
 * rejects an empty or missing path, then calls appendExtraData, which collects fields into a map
 * and hands them to TombstoneManager to write into the file. When attachment upload is on, it
 * links the log to the player log message id. It then invokes the caller's completion callback and
 * finally reports the file name with an MD5 of the device id joined to the path. Failures along
 * the way are logged and reported through CrashTrackManager rather than thrown.
 */
package com.landaren.astrolabe.crash_plugin

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.crash_plugin.attachment.AttachmentFileConfig
import com.landaren.astrolabe.crash_plugin.attachment.AttachmentUploadManager
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.getProcessErrorInfo
import com.landaren.astrolabe.utils.md5
import com.landaren.astrolabe.utils.native_.astrolabeNativeWrapper
import java.io.File
import xcrash.TombstoneManager

/**
 *@description: 崩溃处理类 : 用于在崩溃日志中添加元信息。
 */
class CrashHandler {

    /**@description: crash处理 : 补充元信息并记录附件信息。
     * @param logPath 崩溃日志文件路径
     * @param crashType 崩溃类型
     * @param customData 自定义数据
     * @param handleFinish 堆栈处理完成
     * @return Unit **/
    fun crashHappen(
        context: Context?,
        logPath: String?,
        crashType: Enum<CrashType>,
        customData: String,
        handleFinish: () -> Unit
    ) {
        // A null or empty path ends handling early. handleFinish is not called on this path or on
        // the missing-file path below, so callers cannot rely on it always firing.
        if (logPath.isNullOrEmpty()) {
            log.e(TAG, "logPath is empty: $logPath")
            CrashTrackManager.instance.report("err_extra_data_append_path_empty")
            return
        }

        // Metadata can only be appended to a log that already exists on disk, so a missing file
        // stops processing here.
        if (!File(logPath).exists()) {
            log.e(TAG, "logPath is not exists: $logPath")
            CrashTrackManager.instance.report("err_extra_data_append_file_not_exist")
            return
        }

        // 补充元信息
        appendExtraData(logPath, customData, crashType, context)


        // 补充完毕后才进行播放器本地日志的处理，受开关控制
        if (AttachmentFileConfig.enableAttachmentUpload) {
            // The attachment record is saved only after appendExtraData has run, so the record
            // refers to a log that already carries its extra fields.
            val uuid = AttachmentFileConfig.uuid
            if (!uuid.isNullOrEmpty()) {
                val playerLogMsgId = AttachmentFileConfig.uuid.orEmpty()
                if (playerLogMsgId.isNotEmpty() && logPath.isNotEmpty()) {
                    AttachmentUploadManager.saveCrashRecord(
                        context, logPath, playerLogMsgId
                    )
                } else {
                    log.e(
                        "Attachment", "crashHappen: uuid or logPath is empty, " +
                                "uuid=$playerLogMsgId, logPath=$logPath"
                    )
                }
            }
        }

        // The caller's callback runs before the device-id mapping report, so that report is sent
        // after the caller has been told processing is done.
        handleFinish()

        // 上报，记录日志名称和deviceId的映射(即deviceId和日志名称可以关联起来看)
        CrashTrackManager.instance.reportDeviceIdMappingWithFileSize(
            fileName = logPath,
            filePathMd5 = Device.deviceId.plus(logPath).md5()
        )
    }

    /**@description: 追加元信息 : 用于补充额外信息
     * @param logPath 崩溃日志文件路径
     * @param customData 自定义数据
     * @param crashType 崩溃类型
     * @param context 上下文
     * @return Unit **/
    private fun appendExtraData(
        logPath: String, customData: String, crashType: Enum<CrashType>, context: Context?
    ) {
        // Fields gathered before an exception stay in this map and are still written by the second
        // try block, so the file can end up with only part of the metadata.
        val metadataMap = HashMap<String, String>()
        try {
            /**
             * 崩溃发生时间
             */
            metadataMap["OccurTimestamp"] = astrolabeNativeWrapper.getOccurTimeString()

            /**
             * 网络类型
             */
            metadataMap["NetWork"] = Device.networkType

            /**
             * 剩余硬盘空间
             */
            metadataMap["FreeDiskSize"] = Device.App.getFreeDiskSize().toString()

            /**
             * 剩余内存
             */
            metadataMap["FreeMemory"] = Device.App.getFreeMemorySize().toString()

            /**
             * 页面路径信息
             */
            metadataMap["PageHistory"] = BaseUtils.getCurrentActivityPathInfo()

            /**
             * 开启附件上传时，记录播放器日志消息ID
             */
            if (AttachmentFileConfig.enableAttachmentUpload) {
                val uuid = AttachmentFileConfig.uuid
                // A null uuid is stored as an empty string, so the PlayerLogMsgId key is present
                // whenever attachment upload is enabled.
                metadataMap["PlayerLogMsgId"] = uuid ?: ""
            }

            /**
             * 非Native崩溃时补充通用信息
             */
            if (crashType != CrashType.NATIVE){
                // These common fields are added for every crash type except NATIVE. A NATIVE crash
                // gets only the time, network, disk, memory, page history and optional player log
                // fields above.
                metadataMap["BuildId"] = Params.App.buildId
                metadataMap["DeviceId"] = Device.deviceId
                metadataMap["Rom"] = Device.romName
                metadataMap["AppId"] = Params.App.appId
                if (Params.App.globalUseDeviceName()){
                    // DeviceName is included only when the global device-name switch returns true.
                    metadataMap["DeviceName"] = Device.deviceName
                }
                metadataMap["SDKVersion"] = Astrolabe.sdkVersion
                metadataMap["CompileType"] = Params.App.compileType
                metadataMap["Area"] = Astrolabe.internalArea.value
                metadataMap["SymbolId"] = Params.App.symbolId
                metadataMap["LifecycleId"] = Params.App.lifecycleId
                metadataMap["UserDeviceId"] =Astrolabe.userDeviceId
                metadataMap["UserId"] = Astrolabe.userId
                metadataMap["Aid"] = Astrolabe.accountId
                metadataMap["Channel"] = Astrolabe.channel
                metadataMap["Region"] = Astrolabe.region
                metadataMap["CustomData"] = customData
            }


            if (crashType == CrashType.ANR) {
                // context may be null here. The ANR fields below are added only when
                // getProcessErrorInfo returns a non-null state, and each one only when its text is
                // non-empty.
                val anrInfo: ActivityManager.ProcessErrorStateInfo? = context.getProcessErrorInfo()
                if (anrInfo != null) {
                    /**
                     * 错误的简要描述
                     */
                    if (!TextUtils.isEmpty(anrInfo.shortMsg)) {
                        metadataMap["Title"] = anrInfo.shortMsg
                    }

                    /**
                     * 发生错误的组件
                     */
                    if (!TextUtils.isEmpty(anrInfo.tag)) {
                        metadataMap["Activity"] = anrInfo.tag
                    }

                    /**
                     * 详细错误信息，Base64编码后写入
                     */
                    if (!TextUtils.isEmpty(anrInfo.longMsg)) {
                        // longMsg can span several lines. Base64 with NO_WRAP encodes it as a
                        // single line without breaks, for example the text "a\nb" becomes "YQpi".
                        metadataMap["LongMsg"] = Base64.encodeToString(
                            anrInfo.longMsg.toByteArray(),
                            Base64.NO_WRAP
                        )
                    }

                }
            }
        } catch (throwable: Exception) {
            // 数据采集异常上报
            CrashTrackManager.instance.report("err_extra_data_append_params_get_failed", throwable)
            // The exception is caught rather than rethrown, so processing continues and the
            // partial map is still written.
            log.e(TAG, "append metaData params failed", throwable)
        }

        // 写入元信息
        try {
            // Writing has its own try block, so a write failure is reported separately from a
            // collection failure and never reaches crashHappen.
            TombstoneManager.appendExtraData(logPath, metadataMap)
        } catch (throwable: Exception) {
            log.e(TAG, "write metaData failed", throwable)
            // 数据写入异常上报
            CrashTrackManager.instance.report("err_extra_data_append_write_file_filed", throwable)
        }
    }

    companion object {
        private const val TAG = "CrashHandler"
        private const val PLAYER_LOG_LOCAL_RECORD_SP = "apm-player-local-log-upload-sp" // sp名称
        private const val PLAYER_LOG_LOCAL_RECORD_KEY = "apm-player-local-log-upload-key" // sp键名

    }
}
