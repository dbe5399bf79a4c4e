package com.landaren.combo.interf

/**
 * The game's lifecycle as a module hears it.
 */
interface IGameLifecycle {
    fun onGameInitStart()

    fun onGameInitSuccess()

    /**
     * Carries the entering user's id and region.
     */
    fun onGameEnter(userId: String, region: String)

    fun onGameReconnection()

    fun onGameExit()
}
