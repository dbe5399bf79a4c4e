package com.landaren.platform.sdk.devicefp

/**
 * Told each new device fingerprint.
 */
interface IFingerprintChangedListener {
    /**
     * deviceFp is the full new value; the previous fingerprint is not passed.
     */
    fun onFingerprintChanged(deviceFp: String)
}
