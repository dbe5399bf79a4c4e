/*
 * Stand-in for the sign-in SDK's QR scan login (not rebuilt): this build has no camera scanner, so
 * opening it only logs the request.
 */
package com.landaren.combo.account

import android.util.Log

class QRManager private constructor() {

    fun open(params: String) {
        Log.i("QRManager", "scan login (not rebuilt): $params")
    }

    companion object {
        private val instance = QRManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
