package com.landaren.aerial.core.utils

import android.util.Log

/** Stand-in (attribution core): its debug log. */
object LogUtil {
    fun d(message: String) {
        Log.d("Aerial", message)
    }
}
