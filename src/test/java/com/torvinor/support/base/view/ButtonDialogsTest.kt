/*
 * Shows each of the two SDK dialogs on the game activity, reads its visible texts in order, clicks
 * by text or by position, and checks that every click reached its listener in the order it was
 * made.
 */
package com.torvinor.support.base.view

import android.app.Activity
import com.torvinor.host.SdkTest
import com.torvinor.host.content
import com.torvinor.host.shownTexts
import com.torvinor.host.withText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class ButtonDialogsTest : SdkTest() {

    private lateinit var game: Activity
    private val answers = mutableListOf<String>()

    @Before
    fun openGame() {
        game = gameActivity()
    }

    @Test
    fun oneButtonDialogAnswersItsButtonAndTitleIcons() {
        // The second listener gets the index of the clicked title icon; the two strings before the
        // message are image asset paths.
        val dialog = OneButtonDialog(game, { answers.add("button") }, { _, index -> answers.add("icon $index") },
            "sdk/image/common/close.png", "sdk/image/common/selected.png", "Download finished.", "Install")
        dialog.show()
        assertEquals(listOf("Download finished.", "Install"), dialog.content().shownTexts())
        dialog.content().withText("Install").performClick()
        // The title row holds the left (0) and right (1) icon, each in its touch area.
        val title = (dialog.content().withText("Download finished.").parent as android.view.ViewGroup).getChildAt(0)
                as android.view.ViewGroup
        title.getChildAt(1).performClick()
        title.getChildAt(0).performClick()
        assertEquals(listOf("button", "icon 1", "icon 0"), answers)
    }

    @Test
    fun twoButtonDialogForwardsLeftAndRight() {
        val dialog = TwoButtonDialog(game, object : TwoButtonDialog.OnClickListener {
            override fun onLeftButtonClick() { answers.add("left") }
            override fun onRightButtonClick() { answers.add("right") }
        }, "Storage", "Allow storage?", "Deny", "Allow")
        dialog.show()
        // The title "Storage" is not among the texts that shownTexts returns.
        assertEquals(listOf("Allow storage?", "Deny", "Allow"), dialog.content().shownTexts())
        dialog.content().withText("Allow").performClick()
        dialog.content().withText("Deny").performClick()
        assertEquals(listOf("right", "left"), answers)
    }
}
