package com.landaren.combo.info

/**
 * The player's own device behind a cloud game: resolution, device id, user agent and its ad ids.
 */
class CloudGameDeviceInfo(
    val res: String?,
    val did: String?,
    val ua: String?,
    val androidId: String?,
    val oaid: String?,
    val idfa: String?
)
