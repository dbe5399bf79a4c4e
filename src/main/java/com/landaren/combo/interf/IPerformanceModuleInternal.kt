package com.landaren.combo.interf

/**
 * Measures how long the SDK's actions take.
 */
interface IPerformanceModuleInternal {
    fun onActionStart(action: String, metricType: String)

    /**
     * Ends the timing begun by onActionStart for the same action.
     */
    fun onActionEnd(action: String)
}
