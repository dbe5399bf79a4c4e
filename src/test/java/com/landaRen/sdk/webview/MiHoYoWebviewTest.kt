/*
 * Exercises the named webview plugin through its static API under Robolectric. The tests cover
 * creating, loading, showing, hiding, closing and removing views by name, and scaling frames from
 * game-screen sizes to pixels. They also cover building user agents from global and per-view
 * parts, back handling, page messages sent to the game, preloading, lifecycle hiding and view
 * settings. The plugin keeps its views, names, agents and listener in static fields, so each test
 * starts by emptying them. Most checks follow idle(), after the plugin's queued view work.
 */
package com.landaRen.sdk.webview

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.landaRen.sdk.webview.module.preload.PreloadManager
import com.torvinor.host.SdkTest
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MiHoYoWebviewTest : SdkTest() {

    private lateinit var game: Activity

    @Before
    fun freshPlugin() {
        // Without this reset a test would see views, names and agents left by an earlier one.
        MiHoYoWebview.cacheContentWebViews.clear()
        MiHoYoWebview.webviewNameList.clear()
        MiHoYoWebview.cacheUserAgents.clear()
        MiHoYoWebview.bgmMuteWebViewSet.clear()
        MiHoYoWebview.defaultUa = null
        MiHoYoWebview.globalUserAgent = null
        MiHoYoWebview.globalUserAgentAppendValue = null
        MiHoYoWebview.listener = null
        game = gameActivity()
    }

    /**
     * This reaches the platform WebView inside the cached content view, and the !! throws when no
     * view has that name.
     */
    private fun webView(name: String): WebView = MiHoYoWebview.get(name)!!.contentWebView.webView

    /**
     * Hands a URL to the view's client as if the page navigated, and returns whether the plugin
     * took it over.
     */
    private fun page(name: String, url: String) =
        shadowOf(webView(name)).webViewClient.shouldOverrideUrlLoading(webView(name), url)

    /**
     * Copies the recorded engine messages under the list's lock, so the assertion reads a fixed
     * snapshot.
     */
    private fun sent(): List<String> = synchronized(UnityPlayer.sent) { UnityPlayer.sent.toList() }

    /**
     * Creates every view first and then shows them all, with an idle() after each pass.
     */
    private fun open(vararg names: String) {
        names.forEach { MiHoYoWebview.init(it) }
        idle()
        names.forEach { MiHoYoWebview.show(it) }
        idle()
    }

    @Test
    fun twoNamedWebviewsAreCreatedLoadedShownHiddenAndDestroyed() {
        // The notice view is created with the game activity and an int argument, while the event
        // view is created by name alone.
        MiHoYoWebview.init(game, "notice", 0)
        MiHoYoWebview.init("event")
        MiHoYoWebview.load("notice", "https://example.test/notice")
        MiHoYoWebview.load("event", "data:text/html,<h1>Event</h1>")
        MiHoYoWebview.show("notice")
        idle()
        assertEquals("https://example.test/notice", shadowOf(webView("notice")).lastLoadedUrl)
        assertEquals("data:text/html,<h1>Event</h1>", shadowOf(webView("event")).lastLoadedUrl)
        assertFalse(MiHoYoWebview.get("notice")!!.isHide())
        // Loading does not show a view, so event, which is never shown, stays hidden.
        assertTrue(MiHoYoWebview.get("event")!!.isHide())

        val webView = webView("notice")
        MiHoYoWebview.hide("notice")
        idle()
        assertTrue(MiHoYoWebview.get("notice")!!.isHide())
        MiHoYoWebview.close("notice")
        idle()
        MiHoYoWebview.remove("notice")
        // The destroy and the name-list checks follow remove, which leaves event as the only name.
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertFalse(MiHoYoWebview.contains("notice"))
        assertEquals(listOf("event"), MiHoYoWebview.webviewNameList.toList())
    }

    @Test
    fun framesScaleFromTheGameScreenToThePixels() {
        open("notice", "event")
        val metrics = game.resources.displayMetrics
        // The game screen given here is twice the display in each direction, so every value
        // halves: x 100 becomes 50 and width 400 becomes 200.
        MiHoYoWebview.setFrame("notice", 100, 50, 400, 200, metrics.widthPixels * 2, metrics.heightPixels * 2)
        // With the dynamic-dpi variant and a factor of 2f, the expected frame equals the input of
        // 100, 50, 400, 200.
        MiHoYoWebview.setFrameSupportDynamicDpi("event", 100, 50, 400, 200, metrics.widthPixels * 2, metrics.heightPixels * 2, 2f)
        idle()
        val notice = JSONObject(MiHoYoWebview.getNativeScreenInfo("notice"))
        assertEquals(listOf(50, 25, 200, 100), listOf("x", "y", "width", "height").map { notice.getInt(it) })
        assertEquals(metrics.widthPixels, notice.getInt("screenWidth"))
        val event = JSONObject(MiHoYoWebview.getNativeScreenInfo("event"))
        assertEquals(listOf(100, 50, 400, 200), listOf("x", "y", "width", "height").map { event.getInt(it) })
        // An unknown name yields an empty string, not JSON.
        assertEquals("", MiHoYoWebview.getNativeScreenInfo("nosuch"))
    }

    @Test
    fun userAgentsAreSetAppendedAndReadBackAsTheViewUsesThem() {
        MiHoYoWebview.setGlobalUserAgent("GameUA")
        MiHoYoWebview.appendGlobalUserAgent(" Unity")
        MiHoYoWebview.setGlobalUserAgentAppend(" combo")
        idle()
        // The set call replaces the agent and each append adds to its end in call order: "GameUA"
        // plus " Unity" plus " combo".
        assertEquals("GameUA Unity combo", MiHoYoWebview.getGlobalUserAgent())
        open("notice", "event", "cloud")
        assertEquals("GameUA Unity combo", webView("notice").settings.userAgentString)
        // A name with no view reports the global agent.
        assertEquals("GameUA Unity combo", MiHoYoWebview.getUserAgent("never-created"))

        MiHoYoWebview.appendUserAgent("notice", " notice/1")
        MiHoYoWebview.setUserAgent("event", "EventUA")
        MiHoYoWebview.setUserAgentCloud("cloud", "cloud/3")
        idle()
        // Each view's reported agent must match what its WebView settings hold.
        listOf("notice", "event", "cloud").forEach {
            assertEquals(webView(it).settings.userAgentString, MiHoYoWebview.getUserAgent(it))
        }
        assertEquals("GameUA Unity combo notice/1", MiHoYoWebview.getUserAgent("notice"))
        // The cloud setter adds its value after the global agent with one space in between, so
        // "cloud/3" becomes "GameUA Unity combo cloud/3".
        assertEquals("GameUA Unity combo cloud/3", MiHoYoWebview.getUserAgent("cloud"))
        // An empty name gives an empty agent.
        assertEquals("", MiHoYoWebview.getUserAgent(""))
    }

    @Test
    fun withoutAGlobalUserAgentTheViewsTakeThePlatformOne() {
        // After the reset no global agent is set, so this reads the platform agent, which the new
        // view then uses too.
        val platform = MiHoYoWebview.getGlobalUserAgent()
        open("notice")
        assertEquals(platform, MiHoYoWebview.getUserAgent("notice"))
        assertEquals(platform, webView("notice").settings.userAgentString)
    }

    @Test
    fun backGoesThroughTheHistoryThenHidesAndIsIgnoredWhileDisabled() {
        open("notice")
        // The bar is the first child of the view's grandparent, and the bar's first child is the
        // back button.
        val bar = (webView("notice").parent.parent as ViewGroup).getChildAt(0) as ViewGroup
        val back = { bar.getChildAt(0).performClick() }
        shadowOf(webView("notice")).setCanGoBack(true)
        // When the page has history, back calls goBack once.
        back()
        assertEquals(1, shadowOf(webView("notice")).goBackInvocations)

        shadowOf(webView("notice")).setCanGoBack(false)
        MiHoYoWebview.setBackButtonEnabled("notice", false)
        idle()
        // While back is disabled, a press with no history leaves the view shown.
        back()
        idle()
        assertFalse(MiHoYoWebview.get("notice")!!.isHide())

        MiHoYoWebview.setBackButtonEnabled("notice", true)
        idle()
        // Once back is enabled again, a press with no history hides the view.
        back()
        idle()
        assertTrue(MiHoYoWebview.get("notice")!!.isHide())
    }

    @Test
    fun thePagesMessagesReachTheGameAndTheListenerAndHidingUnmutesTheMusic() {
        open("notice", "event")
        val heard = mutableListOf<String>()
        MiHoYoWebview.setUniWebViewListener("notice") { heard.add(it) }
        idle()
        // Scheme URLs are taken over and reach the listener in order, while the https URL is not
        // taken over.
        assertTrue(page("notice", "uniwebview://mutebgm"))
        assertTrue(page("notice", "uniwebview://title?title=News"))
        assertEquals(listOf("uniwebview://mutebgm", "uniwebview://title?title=News"), heard)
        assertFalse(page("notice", "https://example.test/next"))

        // The expected list holds a single unmutebgm from notice, so hiding event and hiding
        // notice a second time add nothing.
        MiHoYoWebview.hide("event")
        MiHoYoWebview.hide("notice")
        MiHoYoWebview.hide("notice")
        // Each message reaches the game as the view's name, a dot, the callback name and the URL.
        assertEquals(listOf(
            "notice.OnGetUniWebViewMessage uniwebview://mutebgm",
            "notice.OnGetUniWebViewMessage uniwebview://title?title=News",
            "notice.OnGetUniWebViewMessage uniwebview://unmutebgm"), sent())
    }

    @Test
    fun aPreloadedPageIsReusedByInitOfItsName() {
        MiHoYoWebview.setGlobalUserAgent("GameUA")
        // Preload builds the view under PRELOAD_NAME. It loads the preload page with game_biz from
        // the second argument, uses the global agent and stays hidden.
        MiHoYoWebview.preload("0", "game_cn")
        idle()
        val preloaded = MiHoYoWebview.get(PreloadManager.PRELOAD_NAME)!!
        assertEquals("http://localhost:28765/activity/preload?game_biz=game_cn",
            shadowOf(webView(PreloadManager.PRELOAD_NAME)).lastLoadedUrl)
        assertEquals("GameUA", webView(PreloadManager.PRELOAD_NAME).settings.userAgentString)
        assertTrue(preloaded.isHide())

        // A repeat preload, and init of the preload name, keep the same instance.
        MiHoYoWebview.preload("0", "game_cn")
        MiHoYoWebview.init(game, PreloadManager.PRELOAD_NAME)
        idle()
        assertSame(preloaded, MiHoYoWebview.get(PreloadManager.PRELOAD_NAME))

        // Neither the form with true nor the form with a leading null replaces it.
        MiHoYoWebview.preload("0", "game_cn", true)
        MiHoYoWebview.preload(null, "0", "game_cn")
        idle()
        assertSame(preloaded, MiHoYoWebview.get(PreloadManager.PRELOAD_NAME))
    }

    @Test
    fun nameListKeepsCreationOrderAndOnlyThePreloadNameIsReused() {
        open("a", "b")
        val first = MiHoYoWebview.get("a")
        // Init of an existing name other than the preload one builds a new instance, and a keeps
        // first place in the name list.
        MiHoYoWebview.init(game, "a")
        MiHoYoWebview.init("c")
        idle()
        assertNotSame(first, MiHoYoWebview.get("a"))
        assertEquals(listOf("a", "b", "c"), MiHoYoWebview.webviewNameList.toList())
        // Remove drops the name from the list and from get.
        MiHoYoWebview.remove("b")
        assertEquals(listOf("a", "c"), MiHoYoWebview.webviewNameList.toList())
        assertNull(MiHoYoWebview.get("b"))
    }

    @Test
    fun lifecycleHidesTheShownViewsAndBringsBackOnlyThose() {
        open("a", "b", "c")
        MiHoYoWebview.hide("b")
        // This hides every view. b was already hidden before the call.
        MiHoYoWebview.hideDueToLifeCycle()
        idle()
        assertTrue(listOf("a", "b", "c").all { MiHoYoWebview.get(it)!!.isHide() })
        MiHoYoWebview.showDueToLifeCycle()
        // After idle(100) a is still hidden. After idle(300) only a and c are shown again, so the
        // reshow comes later and leaves b hidden.
        idle(100)
        assertTrue(MiHoYoWebview.get("a")!!.isHide())
        idle(300)
        assertEquals(listOf(false, true, false), listOf("a", "b", "c").map { MiHoYoWebview.get(it)!!.isHide() })
    }

    @Test
    fun viewSettingsReachTheWebView() {
        open("notice")
        MiHoYoWebview.setZoomEnable("notice", true)
        // two overloads Kotlin can't tell apart: the engine's (String, boolean)
        MiHoYoWebview::class.java.getMethod("setBouncesEnabled", String::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, "notice", false)
        // This hides the bar, which is the first child of the view's grandparent.
        MiHoYoWebview.hideNavigationBar("notice", true)
        idle()
        val webView = webView("notice")
        assertTrue(webView.settings.supportZoom() && webView.settings.builtInZoomControls)
        // Turning bounces off sets the WebView's over-scroll mode to never.
        assertEquals(WebView.OVER_SCROLL_NEVER, webView.overScrollMode)
        val bar = (webView.parent.parent as ViewGroup).getChildAt(0)
        assertFalse(bar.isShown)
    }

    @Test
    fun theListenerHearsThePageFinishAndTheClose() {
        val heard = mutableListOf<String>()
        MiHoYoWebview.setCallbackListener(object : MiHoYoWebview.Listener {
            override fun onPageFinish() { heard.add("finish") }
            override fun onClose() { heard.add("close") }
        })
        open("notice")
        // Page finish is fired on the view's client directly, and the listener hears it before the
        // close.
        shadowOf(webView("notice")).webViewClient.onPageFinished(webView("notice"), "https://example.test/")
        val root = webView("notice").parent.parent as ViewGroup
        MiHoYoWebview.close("notice")
        idle()
        assertEquals(listOf("finish", "close"), heard)
        // Close detaches the root from its parent, yet the WebView still maps to its name.
        assertNull(root.parent)
        assertEquals("notice", MiHoYoWebview.getNameByWebView(webView("notice")))
        // A WebView that the plugin did not build gives an empty name.
        assertEquals("", MiHoYoWebview.getNameByWebView(WebView(game)))
    }

    @Test
    fun emptyAndUnknownNamesChangeNothing() {
        // Empty, null and unknown names, and an agent set for an empty name, create no view and
        // cache no agent.
        MiHoYoWebview.init("")
        MiHoYoWebview.init(game, null)
        MiHoYoWebview.load("nosuch", "https://example.test/")
        MiHoYoWebview.show("nosuch")
        MiHoYoWebview.setUserAgent("", "UA")
        idle()
        assertTrue(MiHoYoWebview.cacheContentWebViews.isEmpty() && MiHoYoWebview.cacheUserAgents.isEmpty())
        open("notice")
        // An empty URL loads nothing into the view.
        MiHoYoWebview.load("notice", "")
        idle()
        assertNull(shadowOf(webView("notice")).lastLoadedUrl)
        assertTrue(MiHoYoWebview.canOpenUseInnerWebView(""))
        assertFalse(MiHoYoWebview.canOpenUseInnerWebView("act-1"))
    }
}
