// Stand-in for the sign-in SDK's init settings: kept as given.
package com.landaRen.sdk.platform.config

class GameConfig {
    var gameKey: String? = null
    var appKey: String? = null
    var taptapClientId: String? = null
    var taptapClientToken: String? = null
    var deviceId: String? = null
    var bbsAuthKey: String? = null
        private set
    var gameResourceName: String? = null
        private set
    var comboId: String? = null
        private set

    fun setBBSAuthKey(key: String) {
        bbsAuthKey = key
    }

    fun setGameResourceName(name: String) {
        gameResourceName = name
    }

    fun setComboId(id: String) {
        comboId = id
    }
}
