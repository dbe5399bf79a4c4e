/*
 * Tests how DeviceUniqueIdentifier gets the device fingerprint from the server, stores it in
 * DeviceFingerprintSharedPreferences and keeps it when later requests fail. The helpers read the
 * requests that TraceBackend records as JSON and wait for the next one carrying this install's
 * device id, then idle once more so that its answer is handled.
 */
package com.landaren.combo.devicefingerprint

import android.content.Context
import android.os.Environment
import com.landaren.combo.info.SDKInfo
import com.torvinor.host.SdkTest
import com.torvinor.openapi.ComboApplication
import com.torvinor.stub.TraceBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FingerprintTest : SdkTest() {

    private val context: Context get() = ComboApplication.getContext()

    private fun fingerprintRequests(): List<JSONObject> = synchronized(TraceBackend.fingerprintRequests) {
        TraceBackend.fingerprintRequests.map { JSONObject(it) }
    }

    /** Waits for the request that the start made for this install, and its answer. */
    private fun startFingerprint(): JSONObject {
        idleUntil { fingerprintRequests().any { it.getString("device_id") == SDKInfo.deviceId() } }
        idle()
        return fingerprintRequests().last { it.getString("device_id") == SDKInfo.deviceId() }
    }

    /** Asks again, as the start does, and waits for the request and its answer. */
    private fun generateAgain(): JSONObject {
        // The count is taken first, so the wait ends only on the new request.
        val before = fingerprintRequests().size
        DeviceUniqueIdentifier.generateWithConfig(
            DeviceUniqueIdentifier.ConfigBuilder(SDKInfo.gameBiz()).deviceId(SDKInfo.deviceId()).build()
        )
        idleUntil { fingerprintRequests().size > before }
        idle()
        return fingerprintRequests().last()
    }

    @Test
    fun fingerprintFromServerIsStoredAndReused() {
        val first = startFingerprint()
        val fp = DeviceUniqueIdentifier.obtain()
        // A fingerprint from the server has 13 characters, unlike the 10-digit local id.
        assertEquals(13, fp.length)
        assertEquals(fp, DeviceFingerprintSharedPreferences.getDeviceFingerprint(context))

        server.put("device_fp_ext_list", "[\"ramCapacity\", \"romCapacity\"]")
        val again = generateAgain()
        // The repeat request reuses the seed id and sends the stored fingerprint; the fields named
        // in the server's ext list are added in MiB, the maximum heap as ramCapacity and the data
        // directory's total space as romCapacity.
        assertEquals(first.getString("seed_id"), again.getString("seed_id"))
        assertEquals(fp, again.getString("device_fp"))
        assertEquals(fp, DeviceUniqueIdentifier.obtain())
        val fields = JSONObject(again.getString("ext_fields"))
        assertEquals("${Runtime.getRuntime().maxMemory() / 1048576}", fields.getString("ramCapacity"))
        assertEquals("${Environment.getDataDirectory().totalSpace / 1048576}", fields.getString("romCapacity"))
    }

    @Test
    fun serverFailureGivesTheErrorIdOnlyWhenNoFingerprintIsStored() {
        startFingerprint()
        val fp = DeviceUniqueIdentifier.obtain()
        server.put("device_fp_fail", "true")
        generateAgain()
        // A failure keeps the stored fingerprint from the server.
        assertEquals(fp, DeviceUniqueIdentifier.obtain())

        // only a local 10-digit id stored, as before a first answer
        DeviceFingerprintSharedPreferences.saveDeviceFingerprint(context, "1234567890")
        generateAgain()
        idleUntil { DeviceUniqueIdentifier.obtain() != fp }
        val errorId = DeviceUniqueIdentifier.obtain()
        // With only the local id stored, a failure stores an 11-digit error id whose first digit
        // is not 0.
        assertTrue(errorId, errorId.matches(Regex("[1-9][0-9]{10}")))
        assertEquals(errorId, DeviceFingerprintSharedPreferences.getDeviceFingerprint(context))
    }
}
