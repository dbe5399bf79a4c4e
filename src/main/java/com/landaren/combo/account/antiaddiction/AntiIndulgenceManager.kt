package com.landaren.combo.account.antiaddiction

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import com.landaren.combo.account.AccountModule
import com.torvinor.module.platform.data.SDKData

/**
 * The anti-addiction play-time report: from the game's entry, each round (message 291 on its own
 * thread) reports the seconds played in the foreground since the last report, with the channel's
 * anti-addiction data, to the combo server, which sets the next round's interval or stops the
 * cycle. Stopped in the background, whose time is not counted; back in the foreground while signed
 * in, the next round goes one interval after the last one, at once if that has passed.
 */
class AntiIndulgenceManager private constructor() {

    /** When the last report went (wall clock). */
    @Volatile
    var lastSendTime = 0L

    /**
     * Interval between reports in milliseconds; 300000 ms until start() or the server changes it.
     */
    @Volatile
    var time = DEFAULT_TIME

    @Volatile
    var isStop = true
        private set

    var workHandler: Handler? = null
        private set

    private var started = false
    /** Foreground play not reported yet, and the current stretch's start (0 while stopped). */
    private var played = 0L
    private var since = 0L

    fun init() {
        if (workHandler != null) return
        val thread = HandlerThread("anti-addiction").apply { start() }
        workHandler = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                // A report message that reaches the handler after stop() has run is dropped here.
                if (msg.what == MSG_REPORT && !isStop) report()
            }
        }
    }

    /**
     * Returns whole seconds since the last call and restarts the count, e.g. 30000 ms banked plus
     * a stretch begun 90000 ms ago gives 120; the part below a second is not carried over.
     */
    @Synchronized
    private fun playTime(): Long {
        val now = SystemClock.elapsedRealtime()
        val total = played + if (since > 0) now - since else 0
        played = 0
        if (since > 0) since = now
        return total / 1000
    }

    private fun report() {
        val gameData = SDKData.getInstance().gameData
        val params = hashMapOf<String, Any?>("play_time" to playTime(), "role_id" to gameData.roleId, "server_id" to gameData.serverId)
        AccountModule.checkAntiAddiction(AntiIndulgenceReportCallback(params, this, AccountModule))
    }

    /** The game was entered: the first report now. */
    @Synchronized
    fun start() {
        started = true
        played = 0
        since = SystemClock.elapsedRealtime()
        // The channel value is in seconds, e.g. 600 gives 600000 ms; 0 or less uses DEFAULT_TIME.
        val channelTime = AccountModule.antiAddictionIntervalTime()
        time = if (channelTime > 0) channelTime * 1000L else DEFAULT_TIME
        send(0)
    }

    @Synchronized
    fun stop() {
        // Without this guard a second stop() would add the current stretch twice.
        if (isStop) return
        isStop = true
        played += SystemClock.elapsedRealtime() - since
        since = 0
        workHandler?.removeMessages(MSG_REPORT)
    }

    @Synchronized
    fun restart() {
        // Acts only after start(), only while stopped, and only with user data present.
        if (!started || !isStop || SDKData.getInstance().userData == null) return
        since = SystemClock.elapsedRealtime()
        // Waits out what is left of the interval since the last send, e.g. 300000 - 120000 =
        // 180000 ms; the clamp turns a passed interval into 0 and keeps a wall clock moved back
        // from exceeding one interval.
        send((lastSendTime + time - System.currentTimeMillis()).coerceIn(0, time))
    }

    private fun send(delay: Long) {
        isStop = false
        // At most one report message is ever pending.
        workHandler?.removeMessages(MSG_REPORT)
        workHandler?.sendEmptyMessageDelayed(MSG_REPORT, delay)
    }

    companion object {
        const val MSG_REPORT = 291
        const val DEFAULT_TIME = 5 * 60 * 1000L

        private val instance = AntiIndulgenceManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
