/*
 * Forwards activity callbacks from the game to java.util.Observable observers. Each call fills the
 * data field of a shared ActivityStatus constant, then notifies with that constant. Observers tell
 * the two kinds apart by the enum value and read the matching field.
 */
package com.landaren.combo.framework

import android.content.Intent
import java.util.Observable
import java.util.Observer

/**
 * Hands what the game's activity receives (permission and activity results) on to the SDK's
 * observers, as an ActivityStatus carrying its data.
 */
object LifecycleManager : Observable() {

    fun registerActivityObserver(observer: Observer) = addObserver(observer)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val status = ActivityStatus.ON_REQUEST_PERMISSION_RESULT
        status.requestPermissionResultData =
            ActivityStatus.RequestPermissionResultData(requestCode, permissions.toList(), grantResults)
        tell(status)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val status = ActivityStatus.ON_ACTIVITY_RESULT
        status.activityResultData = ActivityStatus.ActivityResultData(requestCode, resultCode, data)
        tell(status)
    }

    private fun tell(status: ActivityStatus) {
        // Observable notifies only after setChanged, so without it observers would hear nothing.
        setChanged()
        notifyObservers(status)
    }
}

/**
 * Each constant is one shared object, so its data field holds only the latest result of its kind,
 * and observers read it while being notified.
 */
enum class ActivityStatus {
    ON_ACTIVITY_RESULT,
    ON_REQUEST_PERMISSION_RESULT;

    /** The latest result of its kind. */
    var activityResultData: ActivityResultData? = null
    var requestPermissionResultData: RequestPermissionResultData? = null

    class ActivityResultData(val requestCode: Int, val resultCode: Int, val data: Intent?)

    class RequestPermissionResultData(val requestCode: Int?, val permission: List<String>?, val grantResult: IntArray?)
}
