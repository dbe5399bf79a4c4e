package com.landaren.combo

import com.landaren.combo.trace.H5LogProxy
import org.json.JSONObject

/**
 * The SDK's internal trace of the game's role: the role the game entered with.
 */
object SDKInternalTracer {

    fun setGameRoleInfo(params: String?) {
        // Null, empty or malformed params are all recorded as an empty JSON object "{}".
        val roleInfo = try {
            JSONObject(params ?: "")
        } catch (e: Exception) {
            JSONObject()
        }
        H5LogProxy.recordEvent(mapOf("event" to "game_role_info", "role" to roleInfo.toString()))
    }
}
