package com.torvinor.framework.base

import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 * Carries the SDK's results to the game through the engine's message call: one message to the
 * game object GAME_OBJECT, method RECEIVER, holding the module, the function, the call's index
 * and the result JSON.
 */
class FrameworkHandler private constructor() {

    fun invokeCallback(index: Int, module: String, funcName: String, json: String) {
        send(module, funcName, index, json)
    }

    fun callback(funcName: String, json: String) {
        // Index -1 and an empty module mean the message answers no particular call.
        send("", funcName, -1, json)
    }

    fun moduleCallback(module: String, json: String) {
        send(module, "", -1, json)
    }

    private fun send(module: String, funcName: String, index: Int, json: String) {
        val message = JSONObject()
            .put("module", module)
            .put("function", funcName)
            .put("index", index)
            .put("result", JSONObject(json))
        // Delivered by name, so GAME_OBJECT and RECEIVER must match the game's object and method
        // exactly.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, RECEIVER, message.toString())
    }

    companion object {
        const val GAME_OBJECT = "ComboSDK"
        const val RECEIVER = "OnComboMessage"

        val instance = FrameworkHandler()
    }
}
