package com.landaren.combo.framework

/**
 * Tells when the app goes to the foreground (its first activity started) and to the background
 * (its last activity stopped).
 */
object LifecycleObservable {

    interface ApplicationLifecycleCallback {
        fun onForeground()

        fun onBackground()
    }

    private val observers = mutableListOf<ApplicationLifecycleCallback>()
    private var startedActivities = 0

    fun registerApplicationObserver(callback: ApplicationLifecycleCallback) {
        observers.add(callback)
    }

    fun onActivityStarted() {
        // Only the step from zero started activities to one tells the foreground.
        if (startedActivities++ == 0) {
            observers.toList().forEach { it.onForeground() }
        }
    }

    fun onActivityStopped() {
        // The guard keeps an unmatched stop from taking the count below zero.
        if (startedActivities > 0 && --startedActivities == 0) {
            observers.toList().forEach { it.onBackground() }
        }
    }
}
