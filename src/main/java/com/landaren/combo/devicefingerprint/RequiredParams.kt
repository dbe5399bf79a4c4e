/*
 * Builds a map of device, build, memory, storage, network and sensor readings for a caller-chosen
 * list of keys. processExtensionParams first refills the params table, where each key maps to a
 * lambda that takes a Context and returns a string. It then runs only the lambdas for the
 * requested keys. Most lambdas read Build fields or Runtime figures directly, and a few values are
 * cached lazily per instance. The sensor keys block the calling thread until a reading arrives.
 * Byte counts are reported as whole megabytes.
 */
package com.landaren.combo.devicefingerprint

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import java.io.File
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class RequiredParams {

    /**
     * 返回拓展的必填参数
     * @return 对应参数的类
     */
    fun processExtensionParams(
        context: Context,
        propertiesList: java.util.ArrayList<String>
    ): HashMap<String, String> {
        // The table must be filled before the lookup below. It is refilled on every call with the
        // same keys, so repeated calls overwrite entries rather than grow the map.
        initParams()
        val result = HashMap<String, String>()
        // Keys with no entry in the table are skipped silently, so the result holds only known
        // keys. A key listed twice is computed twice and stored once.
        propertiesList.forEach {
            val paramFun = params[it]
            if (paramFun != null) {
                result[it] = paramFun(context)
            }
        }

        return result
    }

    /**
     * Maps each supported key name to the lambda that computes its value. Nothing is computed
     * until processExtensionParams looks up a requested key.
     */
    private val params = HashMap<String, (Context) -> String>()

    private fun initParams() {
        params["androidId"] = { context ->
            Settings.System.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }
        params["serialNumber"] = { _ -> Build.SERIAL }

        params["board"] = { _ -> Build.BOARD }
        params["brand"] = { _ -> deviceBrand }
        params["hardware"] = { _ -> Build.HARDWARE }
        params["cpuType"] = { _ -> Build.CPU_ABI }
        params["deviceType"] = { _ -> Build.DEVICE }
        params["display"] = { _ -> Build.DISPLAY }
        params["hostname"] = { _ -> Build.HOST }
        params["manufacturer"] = { _ -> deviceManufacturer }
        params["productName"] = { _ -> Build.PRODUCT }
        params["model"] = { _ -> deviceModel }
        params["deviceInfo"] = { _ -> Build.FINGERPRINT }
        params["sdkVersion"] = { _ -> apiLevel }
        params["osVersion"] = { _ -> osVersion }
        params["devId"] = { _ -> Build.VERSION.CODENAME }
        params["buildTags"] = { _ -> Build.TAGS }
        params["buildType"] = { _ -> Build.TYPE }
        params["buildUser"] = { _ -> Build.USER }
        params["buildTime"] = { _ -> Build.TIME.toString() }
        // Reports the default display's metrics as width by height in pixels, for example
        // "1080x2340".
        params["screenSize"] = { context: Context ->
            val windowManager: WindowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display: Display = windowManager.defaultDisplay
            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)
            displayMetrics.widthPixels.toString() + "x" + displayMetrics.heightPixels
        }
        // The value for this key is the connection class from getNetworkType, such as "WiFi" or
        // "4G".
        params["vendor"] = { context ->
            getNetworkType(context)
        }
        // Runtime.maxMemory is the VM's heap limit for this process; appMemory below reports the
        // same figure.
        params["ramCapacity"] = { _ ->
            bytesToMegabytes(
                Runtime.getRuntime().maxMemory()
            )
        }
        // Reports the heap still available to this process in megabytes, as computed by
        // getFreeMemorySize.
        params["ramRemain"] = { _ ->
            bytesToMegabytes(
                getFreeMemorySize()
            )
        }
        // Reports the total size of the data directory's partition in megabytes.
        params["romCapacity"] = { _ ->
            val dataDir = Environment.getDataDirectory()
            bytesToMegabytes(dataDir.totalSpace)
        }
        params["romRemain"] = { _ ->
            bytesToMegabytes(
                getFreeDiskSize()
            )
        }
        params["appMemory"] = { _ -> bytesToMegabytes(Runtime.getRuntime().maxMemory()) }
        params["accelerometer"] = { context ->
            syncGetSensorValues(context, Sensor.TYPE_ACCELEROMETER)
        }
        params["magnetometer"] = { context ->
            syncGetSensorValues(context, Sensor.TYPE_MAGNETIC_FIELD)
        }
        params["gyroscope"] = { context ->
            syncGetSensorValues(context, Sensor.TYPE_GYROSCOPE)
        }
    }

    // 阻塞等待传感器的第一次读数，返回 "x轴xy轴xz轴"
    private fun syncGetSensorValues(context: Context, sensorType: Int): String {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // If the device has no sensor of this type, the method returns an empty string without
        // registering a listener.
        val sensor = sensorManager.getDefaultSensor(sensorType) ?: return ""
        var param = ""
        val lock = ReentrantLock()
        val condition = lock.newCondition()
        val sensorEventListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                event ?: return
                param = "${event.values[0]}x${event.values[1]}x${event.values[2]}"
                // The listener unregisters itself on its first event, so only one reading is
                // taken. It then signals under the same lock the caller waits on.
                sensorManager.unregisterListener(this, sensor)
                lock.withLock {
                    condition.signal()
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

            }
        }


        sensorManager.registerListener(
            sensorEventListener,
            sensor,
            SensorManager.SENSOR_DELAY_NORMAL
        )

        lock.withLock {
            // Blocks the calling thread until the listener has its first reading, so this must not
            // run on the thread that delivers sensor events. A reading that came before the lock
            // was taken is used at once. If no event ever arrives, the call does not return.
            while (param.isEmpty()) condition.await()
        }

        return param
    }

    private fun getNetworkType(context: Context): String {
        // A missing service, no active network, or an active network that is not connected all
        // give "other".
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return "other"
        val connectedNetwork = connectivityManager.activeNetworkInfo
        val activeNetworks = connectivityManager.allNetworks
        if (connectedNetwork == null || !connectedNetwork.isConnected) {
            return "other"
        }
        // The first network with Wi-Fi transport gives "WiFi", even if it is not the active
        // network. For cellular networks the generation comes from the active network's subtype. A
        // subtype matched by none of the branches moves the loop on to the next network.
        for (network in activeNetworks) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "WiFi"
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    val networkType = connectedNetwork.subtype
                    if (networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_IDEN || networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_1xRTT || networkType == TelephonyManager.NETWORK_TYPE_GSM) {
                        return "2G"
                    } else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A || networkType == TelephonyManager.NETWORK_TYPE_HSDPA || networkType == TelephonyManager.NETWORK_TYPE_HSUPA || networkType == TelephonyManager.NETWORK_TYPE_HSPA || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B || networkType == TelephonyManager.NETWORK_TYPE_EHRPD || networkType == TelephonyManager.NETWORK_TYPE_HSPAP || networkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                        return "3G"
                    } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE || networkType == TelephonyManager.NETWORK_TYPE_IWLAN || networkType == 19) {
                        return "4G"
                    } else if (networkType == TelephonyManager.NETWORK_TYPE_NR) {
                        return "5G"
                    }
                }
            }
        }
        // Reached when no network has Wi-Fi transport and no cellular subtype matched.
        return "other"
    }

    /**
     * Each lazy value is read from Build once, on first access, and reused for the life of this
     * instance.
     */
    private val deviceBrand by lazy {
        strOrUnknown(Build.BRAND)
    }

    private val deviceManufacturer by lazy {
        strOrUnknown(Build.MANUFACTURER)
    }

    private val deviceModel by lazy {
        strOrUnknown(Build.MODEL)
    }

    private val osVersion by lazy {
        strOrUnknown(Build.VERSION.RELEASE)
    }

    private val apiLevel by lazy {
        strOrUnknown(Build.VERSION.SDK_INT.toString())
    }

    /**
     * Maps a null or empty string to "Unknown" and returns any other string unchanged.
     */
    private fun strOrUnknown(str: String?): String {
        return if (TextUtils.isEmpty(str)) {
            return "Unknown"
        } else {
            str!!
        }
    }

    private fun genDeviceId(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Heap still usable is the limit minus the heap in use, which is total minus free. For
     * example, with a max of 512 MB, a total of 256 MB and 100 MB free, 156 MB is in use, leaving
     * 356 MB.
     */
    private fun getFreeMemorySize(): Long {
        val runtime = Runtime.getRuntime()
        val maxMemory = runtime.maxMemory()
        val totalMemory = runtime.totalMemory()
        val freeMemory = runtime.freeMemory()
        return maxMemory - (totalMemory - freeMemory)
    }

    private fun getFreeDiskSize(): Long {
        // -1 stays as the result when reading free space throws SecurityException.
        // bytesToMegabytes turns that -1 into "unknown".
        var diskSize: Long = -1
        try {
            val path: File = Environment.getDataDirectory()
            diskSize = path.freeSpace
        } catch (e: SecurityException) {
            // 无权限时返回 -1
        }
        return diskSize
    }

    private fun bytesToMegabytes(bytes: Long): String {
        if (bytes == -1L) {
            return "unknown"
        }
        // Both divisions are integer divisions and truncate. For example, 1,572,864 bytes becomes
        // 1536 KB and then 1 MB, not 1.5.
        val kilobytes = bytes / 1024
        val megabytes = kilobytes / 1024
        return megabytes.toString()
    }

}
