/*
 * Checks the platform module's dialogs over a game activity opened before each test. Clicks go
 * through the Views helpers, and the listeners record what they hear in answers. The tests cover
 * EnsureTipsDialog and its listeners, CommonUIManager's default confirm and which ConfirmAction
 * method each button reaches, and the text colour and background of MainStyleButton.
 */
package com.torvinor.module.platform.view

import android.app.Activity
import android.graphics.drawable.StateListDrawable
import com.torvinor.host.SdkTest
import com.torvinor.host.content
import com.torvinor.host.latestDialog
import com.torvinor.host.shownTexts
import com.torvinor.host.withText
import com.torvinor.module.platform.CommonUIManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class PlatformDialogsTest : SdkTest() {

    private lateinit var game: Activity
    private val answers = mutableListOf<String>()

    @Before
    fun openGame() {
        game = gameActivity()
    }

    @Test
    fun tipsDialogShowsTitleAndTellsItsListeners() {
        val dialog = EnsureTipsDialog(game, "Your account is protected.", "Got it", "Security")
        dialog.setEnsureListener { answers.add("ensure") }
        dialog.setCloseListener { answers.add("close") }
        dialog.show()
        assertEquals(listOf("Security", "Your account is protected.", "Got it"), dialog.content().shownTexts())
        // The ensure click is recorded, and the dialog must still be open afterwards for the close
        // button to be clicked.
        dialog.content().withText("Got it").performClick()
        // The close listener given before show is told, and the dialog closes.
        dialog.mLayout.delete.performClick()
        assertEquals(listOf("ensure", "close"), answers)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun defaultConfirmTellsWhichButtonWasUsed() {
        val action = object : CommonUIManager.ConfirmAction {
            override fun onConfirm() { answers.add("confirm") }
            override fun onCancel() { answers.add("cancel") }
        }
        // Arguments are the notice, the cancel text and the confirm text; the buttons show in that
        // order after the notice.
        CommonUIManager.showDefaultConfirm("Exit the game?", "Cancel", "OK", action)
        idle()
        val exit = latestDialog()
        assertEquals(listOf("Exit the game?", "Cancel", "OK"), exit.content().shownTexts())
        exit.content().withText("OK").performClick()
        // The confirm click both calls onConfirm and dismisses the dialog.
        assertFalse(exit.isShowing)
        CommonUIManager.showDefaultConfirm("Log out?", "Cancel", "OK", action)
        idle()
        // A second confirm dialog is shown, and its Cancel button reaches onCancel.
        latestDialog().content().withText("Cancel").performClick()
        assertEquals(listOf("confirm", "cancel"), answers)
    }

    @Test
    fun mainStyleButtonHasWhiteTextAndPressedSkin() {
        val button = MainStyleButton(game)
        button.layoutParams = android.view.ViewGroup.LayoutParams(200, 40)
        assertEquals(0xFFFFFFFF.toInt(), button.currentTextColor)
        assertTrue(button.background is StateListDrawable)
        assertEquals(0xFF00C3FF.toInt(), MainStyleButton(game, 0xFF00C3FF.toInt()).currentTextColor)
    }
}
