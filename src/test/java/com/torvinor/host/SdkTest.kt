package com.torvinor.host

import android.app.Activity
import android.os.Looper
import com.torvinor.framework.base.SDKConfig
import com.torvinor.stub.StubServer
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Base of the tests: the app started from the manifest, the stand-in server with empty data, and
 * the messages the SDK sends to the game.
 */
@RunWith(SdkRunner::class)
@Config(sdk = [35])
@LooperMode(LooperMode.Mode.PAUSED)
abstract class SdkTest {

    protected val server: StubServer = StubServer.start()

    @Before
    fun clearServer() {
        // Server data and the game's messages are cleared so nothing from an earlier test is seen.
        server.clear()
        synchronized(UnityPlayer.sent) { UnityPlayer.sent.clear() }
    }

    /** Opens the game's activity, the one the SDK shows its screens over. */
    protected fun gameActivity(): Activity =
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get().also { SDKConfig.getInstance().activity = it }

    /** Runs the main looper, ms ahead, until it and the background work are quiet. */
    protected fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        // Advances the paused clock by ms, running the tasks that fall due on the way.
        looper.idleFor(Duration.ofMillis(ms))
        var quiet = 0
        // Background threads can post more work after the looper empties, so the looper must be
        // found idle six times in a row, 50 ms apart.
        while (quiet < 6) {
            looper.idle()
            Thread.sleep(50)
            // Any busy check starts the count again.
            quiet = if (looper.isIdle) quiet + 1 else 0
        }
    }

    /** Idles until condition holds, for at most ten seconds. */
    protected fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // When ten seconds pass, this returns without failing, so callers assert the condition
        // again afterwards.
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
        }
    }

    /** The results the game received, as JSON. */
    protected fun results(): List<JSONObject> = synchronized(UnityPlayer.sent) {
        // Each message holds a prefix, a space, then the JSON; only the part after the first space
        // is parsed.
        UnityPlayer.sent.map { JSONObject(it.substringAfter(' ')) }
    }

    protected fun requests(prefix: String): List<String> = synchronized(server.requests) {
        // Entries read "METHOD path"; only the path is matched against the prefix.
        server.requests.filter { it.substringAfter(' ').startsWith(prefix) }
    }
}
