/*
 * Turns trace events into JSON records, hands each one to a persistence worker and then starts a
 * report worker. init must run first: it prepares DeviceParams, the DAO and the persistence
 * worker, and it keeps a weak context reference that the device-parameter builders read. They fall
 * back to zero or placeholder values when the context is gone. log merges the event's type and
 * stage with caller extras, reportEvent wraps them with user info, timestamps and a message id,
 * and uploadContent nests the body, device and version data. Device data comes in two sets: values
 * re-read for every event, and values computed once on the first event.
 */
package com.landaren.sdk.combo.tracer

import android.content.Context
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.landaren.sdk.combo.tracer.db.TraceEventDao
import java.lang.ref.WeakReference
import java.util.UUID
import org.json.JSONObject

object ComboTracker {

    private const val KEY_RESOLUTION_X = "deviceSciX"
    private const val KEY_RESOLUTION_Y = "deviceSciY"
    private const val KEY_RAM_CAPACITY = "ramCapacity"
    private const val KEY_RAM_REMAIN = "ramRemain"
    private const val KEY_IP = "ip"
    private const val KEY_ISP = "isp"
    private const val KEY_CPU_NAME = "processorType"
    private const val KEY_CPU_CORE = "processorCount"
    private const val KEY_PLATFORM = "platform"
    private const val KEY_DEVICE_ID = "deviceId"
    private const val KEY_DEVICE_NAME = "deviceName"
    private const val KEY_DEVICE_MODEL = "deviceModel"
    private const val KEY_DEVICE_FP = "deviceFp"
    private const val KEY_SYSTEM = "systemInfo"
    private const val KEY_NETWORK_TYPE = "networkType"
    private const val KEY_REGISTER_CPS = "registerCPS"
    private const val KEY_CPS = "cps"
    private const val KEY_WMAC = "wmac"
    private const val KEY_APPLICATION_ID = "bundleId"

    /**
     * Weak, so the tracker does not keep the context alive. It is null until init, and get() may
     * later return null; the device builders treat that as a missing context.
     */
    internal var contextRef: WeakReference<Context>? = null

    fun init(
        context: Context
    ) {
        DeviceParams.init(context)
        TraceEventDao.init(context)
        TracePersistenceWorker.init()
        // unchangedDeviceParams reads this only on its first access, so the RAM capacity, core
        // count and CPU name it caches depend on whether the context is reachable at that moment.
        contextRef = WeakReference(context)
    }

    /**
     * The openId given here travels on as accountId in the record's userInfo.
     */
    fun log(
        event: ComboTraceEvent,
        userId: String,
        accountType: String,
        openId: String,
        extra: Map<String, Any> = emptyMap()
    ) {
        // Type -1 means no type, and the key is left out. Stage is always put. Extras are added
        // last, so an extra named type or stage replaces the event's value: type 3, stage 1 and
        // extra {stage: 2} give {type: 3, stage: 2}.
        val bodyParams = HashMap<String, Any>().apply {
            if (event.type != -1) {
                this["type"] = event.type
            }
            this["stage"] = event.stage
            putAll(extra)
        }
        reportEvent(event.actionId, userId, accountType, openId, bodyParams)
    }

    private fun reportEvent(
        actionId: Int,
        userId: String,
        accountType: String,
        accountId: String,
        bodyParams: HashMap<String, Any>
    ) {
        val entity = JSONObject()
        val userInfo = JSONObject()
        userInfo.put("userId", userId)
        userInfo.put("accountType", accountType)
        userInfo.put("accountId", accountId)
        // channelId reuses the cached cps value. For example, channel 1 with subchannel 5 gives
        // "1-5".
        userInfo.put("channelId", unchangedDeviceParams["cps"])

        // Timestamps are whole seconds stored as strings, so 12345678 ms becomes "12345".
        entity.put("eventTime", "${System.currentTimeMillis() / 1000}")
        entity.put("applicationId", 900001)
        entity.put("applicationName", "mihoyosdk")
        // The device id joined with a random UUID gives each event its own message id, even when
        // many events come from one device.
        entity.put("msgId", "${SDKInfo.deviceId()}_${UUID.randomUUID()}")

        val uploadContent = uploadContent(actionId, bodyParams)
        uploadContent.put("userInfo", userInfo)

        entity.put("uploadContent", uploadContent)
        val record = entity.toString()

        // Each event is serialized and stored first, and the report worker is started after every
        // single event.
        TracePersistenceWorker.recordEvent(record)
        TraceReportWorker.start()
    }

    private fun uploadContent(actionId: Int, bodyParams: HashMap<String, Any>): JSONObject {
        val entity = JSONObject()
        val logInfo = JSONObject()
        logInfo.put("actionId", actionId)
        // This clock read is separate from eventTime, so the two can differ by one second if a
        // second boundary passes between them.
        logInfo.put("logTime", "${System.currentTimeMillis() / 1000}")
        val cBody = cBodyContent()
        // Body params go in after the fixed SDK fields, so a body key such as env or channel
        // replaces the SDK value.
        putAllMap(cBody, bodyParams)
        // cBody is stored as a serialized string inside logInfo, not as a nested object.
        logInfo.put("cBody", cBody.toString())
        val params = changeableDeviceParams()
        // The per-event map is new on each call, so adding to it leaves the cache untouched. The
        // two key sets do not overlap, so nothing is overwritten.
        params.putAll(unchangedDeviceParams)
        entity.put("logInfo", logInfo)
        entity.put("deviceInfo", JSONObject(params))
        entity.put("versionInfo", JSONObject(versionInfo()))
        return entity
    }

    private fun cBodyContent(): JSONObject {
        val entity = JSONObject()
        entity.put("gamebiz", SDKInfo.gameBiz())
        entity.put("env", "${SDKInfo.envInfo.env}")
        entity.put("channel", "${SDKInfo.channelId}")
        entity.put("subchannel", "${SDKInfo.subChannelId()}")
        return entity
    }

    /**
     * Copies entries one at a time, and any key already in the object is replaced.
     */
    private fun putAllMap(jsonObject: JSONObject, map: HashMap<String, Any>) {
        val entrySet = map.entries
        for ((key, value) in entrySet) {
            jsonObject.put(key, value)
        }
    }

    /**
     * Fixed client and log version strings, sent with every record.
     */
    private fun versionInfo(): HashMap<String, Any> {
        return hashMapOf(
            Pair("clientVersion", "2.0.4"),
            Pair("logVersion", "1.0.0")
        )
    }

    /**
     * Re-read for every event. Without a live context, remaining RAM falls back to 0 and network
     * type to a placeholder string. RAM is integer-divided by 1048576, so 3221225472 becomes 3072.
     */
    private fun changeableDeviceParams(): HashMap<String, Any> {
        val context: Context? = contextRef?.get()
        return hashMapOf(
            Pair(KEY_DEVICE_NAME, DeviceParams.getDeviceName()),
            Pair(KEY_DEVICE_ID, SDKInfo.deviceId()),
            Pair(KEY_WMAC, DeviceUtils.getMacAddress()),
            Pair(KEY_ISP, DeviceParams.getOperatorType()),
            Pair(KEY_RAM_REMAIN,
                if (context != null) DeviceUtils.getRamSpaceRemaining(context) / 1048576 else 0L),
            Pair(KEY_NETWORK_TYPE,
                if (context != null) DeviceUtils.getNetworkType(context) else "unkown")
        )
    }

    /**
     * Computed on first access and reused for every later event, even if the context is cleared
     * afterwards. cps is "channel-subchannel" only when channelId is 1; otherwise it is just the
     * channel id, so channel 2 gives "2". With no context, RAM capacity and core count are 0 and
     * the CPU name is empty.
     */
    private val unchangedDeviceParams: HashMap<String, Any> by lazy {
        val cps = if (SDKInfo.channelId == 1) {
            "${SDKInfo.channelId}-${SDKInfo.subChannelId()}"
        } else {
            "${SDKInfo.channelId}"
        }
        val context: Context? = contextRef?.get()
        val ramCapacity = if (context != null) DeviceUtils.getTotalRamSpace(context) / 1048576 else 0L
        val cpuCores = if(context != null) DeviceUtils.getCpuCores() else 0
        // A null CPU model becomes an empty string.
        val cpuModel = if(context != null) DeviceUtils.getCpuModel(DeviceUtils.CPU_NAME) ?: "" else ""
        hashMapOf(
            Pair(KEY_RESOLUTION_X, DeviceParams.resolutionX),
            Pair(KEY_RESOLUTION_Y, DeviceParams.resolutionY),
            Pair(KEY_PLATFORM, SDKInfo.clientType),
            Pair(KEY_SYSTEM, DeviceParams.apiLevel),
            Pair(KEY_DEVICE_MODEL,
                DeviceParams.deviceModel),
            Pair(KEY_REGISTER_CPS, cps),
            Pair(KEY_CPS, cps),
            Pair(KEY_APPLICATION_ID, DeviceParams.appName),
            Pair(KEY_DEVICE_FP, DeviceUniqueIdentifier.obtain()),
            Pair(KEY_RAM_CAPACITY, ramCapacity),
            Pair(KEY_CPU_CORE, cpuCores),
            Pair(KEY_CPU_NAME, cpuModel)
        )
    }
}
