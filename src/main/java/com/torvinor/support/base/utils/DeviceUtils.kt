package com.torvinor.support.base.utils

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import java.net.NetworkInterface

/**
 * Figures of this device for the SDK's reports.
 */
object DeviceUtils {

    /**
     * The /proc/cpuinfo key that names the processor on Android devices.
     */
    const val CPU_NAME = "Hardware"

    /**
     * The Wi-Fi interface's hardware address, or "" when the device shows none.
     */
    fun getMacAddress(): String = try {
        // Null when there is no wlan0 or the system hides its address; each byte becomes two
        // lower-case hex digits, e.g. aa:bb:cc:00:11:22.
        NetworkInterface.getByName("wlan0")?.hardwareAddress
            ?.joinToString(":") { String.format("%02x", it) }.orEmpty()
    } catch (e: Exception) {
        ""
    }

    fun getTotalRamSpace(context: Context): Long = memoryInfo(context).totalMem

    fun getRamSpaceRemaining(context: Context): Long = memoryInfo(context).availMem

    /**
     * A new MemoryInfo per call; totalMem and availMem are in bytes.
     */
    private fun memoryInfo(context: Context): ActivityManager.MemoryInfo {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info
    }

    /**
     * "WIFI", "MOBILE" or "OTHER" for the connected active network, "NONE" when none is connected.
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = manager?.activeNetworkInfo
        return when {
            // Checked first, so a known but disconnected network still reads as NONE.
            network == null || !network.isConnected -> "NONE"
            network.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            network.type == ConnectivityManager.TYPE_MOBILE -> "MOBILE"
            else -> "OTHER"
        }
    }

    /**
     * Processors available to the VM now, which can be fewer than the chip has.
     */
    fun getCpuCores(): Int = Runtime.getRuntime().availableProcessors()

    /**
     * The value of key in /proc/cpuinfo, or null when the file has no such line.
     */
    fun getCpuModel(key: String): String? = try {
        // Lines look like "Hardware : name"; the trimmed key must match exactly, and the first
        // match wins.
        File("/proc/cpuinfo").readLines()
            .firstOrNull { it.substringBefore(':').trim() == key }
            ?.substringAfter(':')?.trim()
    } catch (e: Exception) {
        null
    }
}
