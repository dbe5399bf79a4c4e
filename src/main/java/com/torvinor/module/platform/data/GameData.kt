package com.torvinor.module.platform.data

/**
 * The game's role in play, as the game's role calls give it.
 */
class GameData {
    var roleId: String = ""
    var serverId: String = ""
    var roleLevel: String = ""
}
