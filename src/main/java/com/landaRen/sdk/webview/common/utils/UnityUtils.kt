package com.landaRen.sdk.webview.common.utils

import com.unity3d.player.UnityPlayer

object UnityUtils {
    /**
     * A message to the game: the engine calls method on its game object gameObject with msg.
     */
    @JvmStatic
    fun sendUnityMessage(gameObject: String, method: String, msg: String) {
        // Nothing comes back, and nothing here checks that the game object or the method exists.
        UnityPlayer.UnitySendMessage(gameObject, method, msg)
    }
}
