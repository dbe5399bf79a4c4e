/*
 * Offers other modules a single yes or no query on the launch module.
 */
package com.landaren.combo.interf

interface ILaunchModuleInternal {
    fun isGlobalAutoTest(): Boolean
}
