package com.torvinor.module.platform.data

/**
 * The game's role: set by create_role, level_up, enter_game and set_server_id.
 */
class GameData {
    var roleId: String = ""
    var roleLevel: String = ""
    /**
     * All three stay empty until the game's calls set them.
     */
    var serverId: String = ""
}

/**
 * The combo server's switches for this app: whether the user center and the QR scan login are offered.
 */
class InitData(val enableUserCenter: Boolean = false, val qrEnabled: Boolean = false)
