package com.landaren.combo.interf

/**
 * The OAID module as the SDK's other modules reach it.
 */
interface IOAIDModuleInternal {
    /** How long, in ms, the OAID may take to come. */
    val oaidExpireTime: Long
}
