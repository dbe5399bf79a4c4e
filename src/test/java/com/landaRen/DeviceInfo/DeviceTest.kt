/*
 * Checks that Device, once initialised, reports the package name and the battery figures of a
 * sticky ACTION_BATTERY_CHANGED broadcast. It also checks that the CPU, memory and storage figures
 * are positive and within their totals. It then checks that a later battery broadcast updates the
 * level and status, that a second Initialize leaves one live thread named DeviceInfo, and that CPU
 * usage turns positive once sampled.
 */
package com.landaRen.DeviceInfo

import android.content.Intent
import android.os.BatteryManager
import org.robolectric.RuntimeEnvironment
import com.torvinor.host.SdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceTest : SdkTest() {

    @Test
    fun theEngineReadsTheDevice() {
        val context = RuntimeEnvironment.getApplication()
        // the battery state the system broadcasts (sticky)
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, 3800).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"))
        Device.Initialize(context)

        assertEquals(context.packageName, Device.getPackageName())
        assertEquals(57, Device.getBatteryLevel())
        assertEquals(100, Device.getBatteryMaxLevel())
        // The expected status is the platform constant minus one, so CHARGING, which is 2, is read
        // as 1.
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING - 1, Device.getBatteryStatus())
        assertEquals("Li-ion", Device.getBatteryTechnolegy())
        assertTrue(Device.getBatteryCapacity() > 0) // the platform's power profile
        assertTrue(Device.getCpuNumber() > 0)
        assertTrue(Device.getCpuTimeUsed() in 1 until Device.getCpuTimeTotal())
        assertTrue(Device.getMemoryAvailable() in 1 until Device.getMemoryTotal())
        // Available storage may equal the total, while memory and CPU time must stay strictly
        // below theirs.
        assertTrue(Device.getStorageAvailableSize() in 1..Device.getStorageTotalSize())

        // later broadcasts keep the figures current
        context.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 56)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        // This broadcast is not sticky, so idle() runs before the reads to let it reach Device.
        idle()
        assertEquals(56, Device.getBatteryLevel())
        assertEquals(BatteryManager.BATTERY_STATUS_DISCHARGING - 1, Device.getBatteryStatus())

        // a second start (a recreated activity) keeps the one sampling thread
        Device.Initialize(context)
        // Threads are counted by name and liveness across the whole process.
        assertEquals(1, Thread.getAllStackTraces().keys.count { it.name == "DeviceInfo" && it.isAlive })

        // usage is measured by the sampling thread between two of its ticks after a request
        idleUntil { Device.getCpuUsage() > 0 }
        assertTrue(Device.getCpuUsage() in 1..100000)
    }

}
