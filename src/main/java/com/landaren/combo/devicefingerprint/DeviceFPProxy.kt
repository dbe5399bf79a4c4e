package com.landaren.combo.devicefingerprint

import com.landaren.platform.sdk.devicefp.IFingerprintChangedListener

/**
 * The device fingerprint as the combo's modules reach it: DeviceUniqueIdentifier, which the start
 * inits and asks the fingerprint server.
 */
class DeviceFPProxy private constructor() {

    /**
     * Throws when DeviceUniqueIdentifier.init has not run. Otherwise the result is never empty.
     */
    fun getDeviceFP(): String? = DeviceUniqueIdentifier.obtain()

    fun registerFingerprintChangeListener(listener: IFingerprintChangedListener) {
        // Each call wraps the listener anew. The same listener registered twice is called twice,
        // and the wrapper cannot be removed later.
        DeviceUniqueIdentifier.registerFingerprintChangeListener(
            object : DeviceUniqueIdentifier.OnFingerprintChangedListener {
                override fun onDeviceFingerprintChange(deviceFingerprint: String) {
                    listener.onFingerprintChanged(deviceFingerprint)
                }
            }
        )
    }

    companion object {
        val instance: DeviceFPProxy? = DeviceFPProxy()
    }
}
