package com.torvinor.module.platform.module.fatigue

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.landaren.combo.config.ConfigCenter
import com.torvinor.module.platform.utils.PlatformTools

/**
 * Play-time reminders: from the game's entry, each full stretch of the product config's
 * fatigue_remind_interval minutes (60 when it gives none) of play in the foreground shows a toast
 * telling how long the user has played. Time in the background is not counted.
 */
object FatigueRemindManager {

    private val handler = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var running = false
    /** Play time before the current stretch, and the current stretch's start (0 while paused). */
    private var played = 0L
    private var since = 0L

    private val remind = object : Runnable {
        override fun run() {
            // Whole minutes of foreground play, e.g. 45 played before plus 15 in this stretch
            // gives 60.
            val minutes = (played + SystemClock.elapsedRealtime() - since) / 60_000
            context?.let { Toast.makeText(it, PlatformTools.getString("combo_fatigue_remind").format(minutes), Toast.LENGTH_LONG).show() }
            schedule()
        }
    }

    fun start(context: Context) {
        // A restart clears earlier play time and any pending reminder.
        stop()
        running = true
        resume(context)
    }

    fun resume(context: Context) {
        // Ignored before start() or while a stretch is running, so repeated resumes never move
        // since.
        if (!running || since != 0L) return
        // The application context is kept, so no activity is held.
        this.context = context.applicationContext
        since = SystemClock.elapsedRealtime()
        schedule()
    }

    fun pause() {
        if (since == 0L) return
        // Adds this stretch to played; since = 0 marks the paused state.
        played += SystemClock.elapsedRealtime() - since
        since = 0L
        handler.removeCallbacks(remind)
    }

    fun stop() {
        pause()
        running = false
        played = 0L
    }

    private fun schedule() {
        val interval = (ConfigCenter.prodConfig().getConfig()["fatigue_remind_interval"]?.toString()?.toDoubleOrNull() ?: 60.0)
            .times(60_000).toLong().coerceAtLeast(60_000)
        val now = played + SystemClock.elapsedRealtime() - since
        // Waits until the next whole multiple of the interval, e.g. with 60 min and 75 played it
        // waits 45, so pauses do not shift the reminders.
        handler.postDelayed(remind, interval - now % interval)
    }
}
