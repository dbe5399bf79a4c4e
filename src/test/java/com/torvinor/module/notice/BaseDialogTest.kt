/*
 * Shows a BaseDialog over the game activity and calls prepareWindow after show. It checks that the
 * window is full width with the fullscreen flag set. It then sends a back key down and up and
 * expects the dialog to be dismissed.
 */
package com.torvinor.module.notice

import android.view.KeyEvent
import android.view.WindowManager
import com.torvinor.host.SdkTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class BaseDialogTest : SdkTest() {

    @Test
    fun fillsTheScreenAndClosesOnBack() {
        val game = gameActivity()
        val dialog = BaseDialog(game)
        dialog.show()
        dialog.prepareWindow()
        idle()
        val attributes = dialog.window!!.attributes
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, attributes.width)
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Both halves of the key press are sent, since the platform Dialog acts on back only on
        // the key up that follows a tracked key down.
        dialog.window!!.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.window!!.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertFalse(dialog.isShowing)
    }
}
