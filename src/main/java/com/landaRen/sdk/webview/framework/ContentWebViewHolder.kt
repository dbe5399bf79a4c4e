package com.landaRen.sdk.webview.framework

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.module.web.webclient.BaseWebClient
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.common.utils.LogUtils
import com.landaRen.sdk.webview.common.utils.UnityUtils
import com.landaRen.sdk.webview.common.view.ContentWebView
import org.json.JSONObject

/**
 * One named plugin webview over the game's activity: a navigation bar (Back and the page's title)
 * above a ContentWebView, in a frame that the game places in its own screen coordinates. It stays
 * hidden until shown. anim is the edge a shown webview slides in from: 0 none, 1 top, 2 left,
 * 3 bottom, 4 right.
 */
class ContentWebViewHolder @JvmOverloads constructor(
    private val activity: Activity,
    private val name: String,
    private val anim: Int = 3,
) : BaseWebClient.LoadUrlSubscriber {

    /**
     * Passing this holder as the subscriber sends page title, error, start and finish to the
     * overrides below.
     */
    val contentWebView = ContentWebView(activity, this, ::onMessage)
    private val webView: WebView = contentWebView.webView
    private val root = LinearLayout(activity)
    private val navigationBar = LinearLayout(activity)
    private val backButton = TextView(activity)
    private val titleView = TextView(activity)

    private var backEnabled = true
    private var hideDueToLifeCycle = false

    init {
        // This is 8 dp in pixels. For example, density 2.75 gives 22.
        val padding = (8 * activity.resources.displayMetrics.density).toInt()
        backButton.text = "Back"
        titleView.setSingleLine()
        listOf(backButton, titleView).forEach {
            it.setTextColor(Color.WHITE)
            it.setPadding(padding, padding, padding, padding)
        }
        backButton.setOnClickListener { onBack() }
        val barColor = Color.rgb(0x1F, 0x3A, 0x5F)
        navigationBar.setBackgroundColor(barColor)
        navigationBar.gravity = Gravity.CENTER_VERTICAL
        navigationBar.addView(backButton)
        navigationBar.addView(titleView)
        root.orientation = LinearLayout.VERTICAL
        root.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            // The border is a quarter of the padding: 22 px of padding gives a 5 px stroke.
            setStroke(padding / 4, barColor)
        }
        root.addView(navigationBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Height 0 with weight 1 gives the webview all the height the bar leaves.
        root.addView(contentWebView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        // The frame starts hidden, so isHide is true until the first show.
        root.visibility = View.GONE
        webView.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
            if (event.action == KeyEvent.ACTION_UP) onBack()
            // Both down and up are consumed, so back never reaches the activity, and onBack runs
            // once, on up.
            true
        }
        activity.findViewById<ViewGroup>(android.R.id.content)!!
            .addView(root, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * A URL of any scheme the WebView takes: http(s), data: (HTML) or javascript: (a script run
     * in the page).
     */
    fun load(url: String) {
        // The URL serves as the title until the page reports its own through updateTitle.
        titleView.text = url
        webView.loadUrl(url)
    }

    fun setUserAgent(userAgent: String?) {
        webView.settings.userAgentString = userAgent
    }

    fun getUserAgent(): String? = webView.settings.userAgentString

    fun show() {
        // An explicit show ends a lifecycle hide.
        hideDueToLifeCycle = false
        root.visibility = View.VISIBLE
        // This puts the frame above every other webview in the content, including ones added after
        // it.
        root.bringToFront()
        enterAnimation()?.let { root.startAnimation(it) }
    }

    fun hide() {
        hideDueToLifeCycle = false
        root.visibility = View.GONE
    }

    fun isHide(): Boolean = root.visibility != View.VISIBLE

    fun hideDueToLifeCycle() {
        // hide clears the flag, so the flag has to be set after it, not before.
        hide()
        hideDueToLifeCycle = true
    }

    fun isHideDueToLifeCycle(): Boolean = hideDueToLifeCycle

    /**
     * Takes the webview off the screen and destroys it; the listener hears of it.
     */
    fun close() {
        (root.parent as? ViewGroup)?.removeView(root)
        // Runs once the root is off the screen. The webview is destroyed here, so this holder must
        // not be loaded or shown again.
        WebViewManager.getInstance().onDestroy(webView)
        MiHoYoWebview.listener?.onClose()
    }

    fun setZoomEnable(enable: Boolean) {
        webView.settings.setSupportZoom(enable)
        webView.settings.builtInZoomControls = enable
        // Pinch zoom only, without the on-screen zoom buttons.
        webView.settings.displayZoomControls = false
    }

    /**
     * The frame in the game's coordinates, on a game screen of unityWidth x unityHeight, scaled to
     * the activity's pixels.
     */
    fun setFrame(x: Int, y: Int, width: Int, height: Int, unityWidth: Int, unityHeight: Int) {
        val metrics = activity.resources.displayMetrics
        // For example, a 1080 px wide screen and a game width of 1920 give 0.5625, so game x 960
        // lands at 540.
        val scaleX = metrics.widthPixels.toFloat() / unityWidth
        val scaleY = metrics.heightPixels.toFloat() / unityHeight
        // Each product is truncated to whole pixels.
        root.layoutParams = FrameLayout.LayoutParams((width * scaleX).toInt(), (height * scaleY).toInt()).apply {
            leftMargin = (x * scaleX).toInt()
            topMargin = (y * scaleY).toInt()
        }
    }

    /**
     * As setFrame, for a game that renders at dpiScale: the web frame's values are multiplied by
     * it to give the game's pixels on its unityWidth x unityHeight screen.
     */
    fun setFrameSupportDynamicDpi(webX: Int, webY: Int, webWidth: Int, webHeight: Int, unityWidth: Int, unityHeight: Int, dpiScale: Float) {
        // For example, webX 100 at dpiScale 1.5 becomes game x 150, which setFrame then scales.
        setFrame((webX * dpiScale).toInt(), (webY * dpiScale).toInt(), (webWidth * dpiScale).toInt(),
            (webHeight * dpiScale).toInt(), unityWidth, unityHeight)
    }

    /**
     * The activity's screen in pixels, its density, and this webview's frame.
     */
    fun getNativeScreenInfo(): String {
        val metrics = activity.resources.displayMetrics
        // The cast requires root's params to stay FrameLayout params, as init and setFrame set
        // them.
        val params = root.layoutParams as FrameLayout.LayoutParams
        // A negative width or height, such as MATCH_PARENT before any setFrame, is reported as the
        // screen's size.
        return JSONObject()
            .put("screenWidth", metrics.widthPixels)
            .put("screenHeight", metrics.heightPixels)
            .put("density", metrics.density.toDouble())
            .put("x", params.leftMargin)
            .put("y", params.topMargin)
            .put("width", if (params.width < 0) metrics.widthPixels else params.width)
            .put("height", if (params.height < 0) metrics.heightPixels else params.height)
            .toString()
    }

    fun setBouncesEnabled(enable: Boolean) {
        webView.overScrollMode = if (enable) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }

    fun setBackEnabled(enable: Boolean) {
        backEnabled = enable
        // The button is dimmed while back is disabled. It still takes clicks, but onBack ignores
        // them.
        backButton.alpha = if (enable) 1f else 0.4f
    }

    fun hideNavigationBar(hide: Boolean) {
        navigationBar.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * The back key or button: the page's history first, then the webview is hidden as the game
     * would hide it. Ignored while back is disabled.
     */
    private fun onBack() {
        LogUtils.d("back pressed on $name, enabled: $backEnabled")
        // A disabled back still consumes the key, so it reaches neither the page nor the activity.
        if (!backEnabled) return
        // Hides through MiHoYoWebview.hide by name, as a hide from the game would, rather than
        // through this holder's hide.
        if (webView.canGoBack()) webView.goBack() else MiHoYoWebview.hide(name)
    }

    /**
     * A message of the page: the game hears each one; mutebgm and unmutebgm also mark whether
     * this webview has muted the game's music, so that hiding it unmutes the music.
     */
    private fun onMessage(url: String) {
        // Only exact URLs change the mute set. A bgm URL with a query string or trailing slash
        // does not.
        when (url) {
            "${BaseWebClient.URL_KEY}mutebgm" -> MiHoYoWebview.bgmMuteWebViewSet.add(name)
            "${BaseWebClient.URL_KEY}unmutebgm" -> MiHoYoWebview.bgmMuteWebViewSet.remove(name)
        }
        // Every message, mute ones included, goes to the game object named after this webview.
        UnityUtils.sendUnityMessage(name, "OnGetUniWebViewMessage", url)
    }

    private fun enterAnimation(): Animation? {
        // Offsets are fractions of the root's own size. For example, 3 starts one full height
        // below its place.
        val (fromX, fromY) = when (anim) {
            1 -> 0f to -1f
            2 -> -1f to 0f
            3 -> 0f to 1f
            4 -> 1f to 0f
            else -> return null
        }
        // A 250 ms slide into place. anim 0 or any unknown value shows the frame at once.
        return TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0f).apply { duration = 250 }
    }

    override fun updateTitle(title: String?) {
        titleView.text = title
    }

    override fun onError(url: String?) {
        LogUtils.e("$name failed to load $url")
    }

    override fun onStart() {
        LogUtils.d("$name page started")
    }

    override fun finish(view: WebView?, url: String?) {
        MiHoYoWebview.listener?.onPageFinish()
    }

    override fun toString(): String {
        val params = root.layoutParams as FrameLayout.LayoutParams
        return "ContentWebViewHolder@${hashCode().toString(16)}($name, url=${webView.url}, shown=${!isHide()}, " +
            "frame=${params.leftMargin},${params.topMargin} ${params.width}x${params.height}, ua=${getUserAgent()})"
    }
}
