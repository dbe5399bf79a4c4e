/*
 * Keeps the last activity passed in through a weak reference, so it is not kept alive.
 */
package com.landaren.sdk.payplatform.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * 存储当前界面
 */
object ActivityUtils {

    private var mCurrentActivityRef: WeakReference<Activity>? = null

    fun getCurrentActivity(): Activity? {
        // Null if nothing was set or the activity was collected.
        return mCurrentActivityRef?.get()
    }

    fun setCurrentActivity(activity: Activity) {
        mCurrentActivityRef = WeakReference(activity)
    }
}
