/*
 * Exercises ReplaceableUIManager against a game activity opened before each test. It covers the
 * built-in Common.Alert and Common.Confirm interfaces, the toast and the loading toast, and how
 * plugin and default implementations replace one another. Caller elements go onto an interface's
 * elements manager before it is shown. The shown views then display their texts and report clicks
 * through each element's callback, which the helper records in answers. Dialog content is read
 * with the Views helpers, which see only shown text views.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity
import com.landaRen.support.http.ProgressDialog
import com.torvinor.host.SdkTest
import com.torvinor.host.content
import com.torvinor.host.latestDialog
import com.torvinor.host.shownTexts
import com.torvinor.host.withText
import com.torvinor.module.platform.view.AlertLayout
import com.torvinor.support.base.ConfirmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ReplaceableUITest : SdkTest() {

    private lateinit var game: Activity
    /**
     * Each entry is "id json", written by the callback in element. JUnit makes a new test instance
     * per test, so the list starts empty each time.
     */
    private val answers = mutableListOf<String>()

    @Before
    fun openGame() {
        game = gameActivity()
    }

    /** Registers the caller's element, whose use is recorded in answers. */
    private fun element(interfaceId: String, id: String, text: String, visible: Boolean = true) =
        ReplaceableUIManager.getInterfaceEvent(interfaceId).elementsManager().registerElement(
            ComboElementFactory.baseElement(id, { json, _ -> answers.add("$id $json") }, text, visible, "")
        )

    @Test
    fun defaultAlertClosesOnConfirmAndHidesTheBox() {
        ReplaceableUIManager.showUserInterface("Common.Alert")
        idle()
        val dialog = latestDialog()
        // shownTexts drops hidden and empty texts, so with no elements registered the only visible
        // text in the default alert is "OK".
        assertEquals(listOf("OK"), dialog.content().shownTexts())
        dialog.content().withText("OK").performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun alertShowsTheCallersElementsAndAnswersThroughThem() {
        element("Common.Alert", "Common.Alert.Notice", "Update ready")
        element("Common.Alert", "Common.Alert.ConfirmButton", "Restart")
        element("Common.Alert", "Common.Alert.CloseButton", "")
        element("Common.Alert", "Common.Alert.CheckBox", "Don't show again")
        ReplaceableUIManager.showUserInterface("Common.Alert")
        idle()
        val dialog = latestDialog()
        // The alert layout is the first child of the dialog's content frame; the cast reaches its
        // fields so the checkbox and buttons can be clicked directly.
        val alert = dialog.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as AlertLayout
        assertEquals(listOf("Update ready", "Restart", "Don't show again"), alert.shownTexts())
        // Two clicks toggle the box on and then off, so answers gets {"checked":true} followed by
        // {"checked":false}.
        alert.mNoMoreTipCheckBox.performClick()
        alert.mNoMoreTipCheckBox.performClick()
        alert.enterGame.performClick()
        alert.delete.performClick()
        assertEquals(
            listOf(
                "Common.Alert.CheckBox {\"checked\":true}", "Common.Alert.CheckBox {\"checked\":false}",
                "Common.Alert.ConfirmButton {}", "Common.Alert.CloseButton {}"
            ), answers
        )
        // Closing by interface id dismisses the dialog that showUserInterface opened.
        ReplaceableUIManager.closeUserInterface("Common.Alert")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmOpensConfirmActivityWhoseButtonsAnswer() {
        element("Common.Confirm", "Common.Confirm.Notice", "Download now?")
        element("Common.Confirm", "Common.Confirm.LeftButton", "Later")
        element("Common.Confirm", "Common.Confirm.RightButton", "Download")
        ReplaceableUIManager.showUserInterface("Common.Confirm")
        // Confirm shows no dialog; it starts ConfirmActivity from the game, so the intent is taken
        // from the game's shadow and the activity is built by hand.
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(ConfirmActivity::class.java.name, intent.component!!.className)
        // setup() runs create, start and resume, so the content views exist before their texts are
        // read.
        val confirm = Robolectric.buildActivity(ConfirmActivity::class.java, intent).setup().get()
        val content = confirm.window.decorView
        assertEquals(listOf("Download now?", "Later", "Download"), content.shownTexts())
        content.withText("Later").performClick()
        content.withText("Download").performClick()
        assertEquals(listOf("Common.Confirm.LeftButton {}", "Common.Confirm.RightButton {}"), answers)
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        // closeUserInterface finishes the activity instead of dismissing a dialog.
        assertTrue(confirm.isFinishing)
    }

    @Test
    fun toastAndLoadingToastShowTheirNotice() {
        // An empty notice shows no toast at all, so the latest toast text is still null.
        ReplaceableUIManager.showToast("")
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        ReplaceableUIManager.showToast("Settings saved")
        idle()
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast())

        ReplaceableUIManager.showToastWithLoading("Loading")
        idle()
        val dialog = latestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        dialog.content().withText("Loading")
        dialog.setLoadingText("Almost there")
        dialog.content().withText("Almost there")
        ReplaceableUIManager.closeToastWithLoading()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aPluginEventTakesOverTheDefaultOne() {
        val created = mutableListOf<String>()
        // The presenter records its onCreate so the test can see whether the native presenter
        // still runs once a plugin takes over.
        val presenter = object : IUILifecycle {
            override fun onCreate() { created.add("native presenter") }
            override fun onDestroy() {}
            override fun needTraceUIStack() = false
        }
        val native = TestEvent("Test.Panel").apply { registerDefaultUILifecycle(presenter) }
        // registerDefaultInterfaceImpl returns the elements manager, and the title element is
        // added through it.
        ReplaceableUIManager.registerDefaultInterfaceImpl(native).registerElement(
            ComboElementFactory.baseElement("Test.Panel.Title", { _, _ -> }, "Title", true, "")
        )
        val plugin = object : BridgeProxyUIEvent("Test.Panel") {
            override fun show() { created.add("plugin shown") }
            override fun close() {}
        }
        ReplaceableUIManager.registerInterfaceImpl(plugin)
        assertSame(plugin, ReplaceableUIManager.getInterfaceEvent("Test.Panel"))
        assertEquals("Title", plugin.findElementById("Test.Panel.Title")!!.text)
        ReplaceableUIManager.showUserInterface("Test.Panel")
        // Showing runs the native presenter's onCreate first and then the plugin's show, while the
        // native event's own show never runs.
        assertEquals(listOf("native presenter", "plugin shown"), created)
        assertFalse(native.shown)

        // A native registration after the plugin's keeps the plugin; a plain native one replaces
        // the one before it.
        val elements = ReplaceableUIManager.registerDefaultInterfaceImpl(TestEvent("Test.Panel"))
        assertSame(plugin, ReplaceableUIManager.getInterfaceEvent("Test.Panel"))
        // The returned manager is the plugin's own, so elements added to it still reach the
        // plugin.
        assertSame(plugin.elementsManager(), elements)
        val first = TestEvent("Test.Other")
        val second = TestEvent("Test.Other")
        ReplaceableUIManager.registerDefaultInterfaceImpl(first)
        ReplaceableUIManager.registerDefaultInterfaceImpl(second)
        // With two plain native registrations for one id, the later one wins.
        assertSame(second, ReplaceableUIManager.getInterfaceEvent("Test.Other"))
    }

    @Test
    fun anUnknownInterfaceIsAnErrorOnLookupAndIgnoredOnShow() {
        // Lookup of an id that was never registered throws with exactly this message.
        val error = assertThrows(RuntimeException::class.java) { ReplaceableUIManager.getInterfaceEvent("Test.Unknown") }
        assertEquals("cannot found registered ui event named: Test.Unknown", error.message)
        // Showing the same unknown id throws nothing; the test passes only if this call returns
        // normally.
        ReplaceableUIManager.showUserInterface("Test.Unknown")
    }

    /**
     * Records whether show ran. Its presenter falls back to a no-op lifecycle when no default
     * presenter was registered.
     */
    private class TestEvent(id: String) : AbstractComboUIEvent<IUILifecycle>(id) {
        var shown = false
        override fun getLifecyclePresenter(): IUILifecycle = defaultPresenter ?: object : IUILifecycle {
            override fun onCreate() {}
            override fun onDestroy() {}
            override fun needTraceUIStack() = false
        }
        override fun show() { shown = true }
        override fun close() {}
    }
}
