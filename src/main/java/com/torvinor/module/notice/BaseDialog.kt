/*
 * Base for full-screen dialogs tied to an Activity. prepareWindow makes the dialog window
 * transparent, fullscreen and non-touch-modal and copies the activity's display cutout mode. In
 * portrait with short-edges mode it posts a read of the top safe inset to showSafeInsetHeight,
 * which subclasses can override. onStart applies a font to the decor view, onBackInvoked routes to
 * onBackPressed, and hideSystemUI hides the system bars with the call suited to the API level.
 * Every member first checks m__m under its own index, 0 to 6, and when redirected hands the call
 * over and skips its own body.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseLifeCyleDialog
import com.landaren.combo.font.applyFont
import com.landaren.combo.font.createTypeface
import com.landaren.combo.font.getFontEntirePath
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class BaseDialog(
    activity: Activity
) : BaseLifeCyleDialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen) {

    companion object {
        /**
         * Lives in the companion, so one value covers every dialog instance at once.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Redirect index 0 can replace the returned Activity. prepareWindow reads the cutout mode and
     * the orientation through this getter, so a replacement changes those results too.
     */
    val activity: Activity = activity
        get() {
            val runtimeDirector: RuntimeDirector? = m__m;
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                return runtimeDirector.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as Activity;
            }
            return field
        }

    internal fun prepareWindow() {
        val runtimeDirector: RuntimeDirector? = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY);
            return
        }
        ComboLog.d("Preparing window layout for web view dialog.")

        // The dialog window may be null, so every call below is null-safe; with no window none of
        // these settings are applied.
        with(window) {
            // 设置模态背景颜色透明
            this?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            // 控制控件是否和整个屏幕交互，本质上设置了该标志位后window范围外的事件就不会传递到该window了，包括模态层
            this?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // 设置软键盘的模式：SOFT_INPUT_ADJUST_NOTHING：软键盘弹出时不调整窗口
            this?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // 让应用主窗口内容占满整个屏幕
            this?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            // 开启硬件加速
            this?.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            );
        }
        // layoutInDisplayCutoutMode exists only from API 28 (P), so older devices skip the cutout
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val mainAttribute = activity.window?.attributes
            val mainLayoutInDisplayCutoutMode = mainAttribute?.layoutInDisplayCutoutMode
            val dialogAttributes = window?.attributes
            // The activity's window must exist by this point, or the !! throws.
            dialogAttributes?.layoutInDisplayCutoutMode = mainLayoutInDisplayCutoutMode!!
            // Reassigning the attributes makes the window apply the changed cutout mode.
            window?.setAttributes(dialogAttributes);

            // Only short-edges mode in portrait goes on to read the inset; any other mode, or
            // landscape, stops here.
            if (mainLayoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                // 窗口布局是否允许边到边显示 layoutInDisplayCutoutMode
                val activityConfiguration =
                    activity.resources.configuration;
                if (activityConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    window?.decorView?.apply {
                        // Posting defers the read until the decor view is attached. Before
                        // attachment rootWindowInsets is null.
                        post {
                            val postRuntimeDirector: RuntimeDirector? = m__m;
                            // Index 6 is dispatched with a null receiver and the dialog as its
                            // argument, unlike the other indices, which pass the dialog as the
                            // receiver.
                            if (postRuntimeDirector != null && postRuntimeDirector.isRedirect(6)) {
                                postRuntimeDirector.invocationDispatch(6, null, this@BaseDialog);
                                return@post
                            }
                            val dialogCutout =
                                window?.decorView?.rootWindowInsets?.displayCutout
                            // With no cutout, showSafeInsetHeight is never called for this window.
                            if (dialogCutout == null) {
                                ComboLog.e("cutout==null, is not notch screen")
                                return@post
                            }
                            // safeInsetTop is in pixels, e.g. a notch 80 px tall passes 80.
                            showSafeInsetHeight(dialogCutout.safeInsetTop)
                        }
                    }
                }
            }
        }
    }

    /**
     * The default only logs. It runs on the UI thread from the posted block, and subclasses
     * override it to use the height.
     */
    open fun showSafeInsetHeight(dialogSafeInsetHeight: Int) {
        val runtimeDirector: RuntimeDirector? = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(
                5,
                this,
                dialogSafeInsetHeight
            );
            return
        }
        ComboLog.d("show safe inset height :$dialogSafeInsetHeight")
    }

    override fun onStart() {
        val runtimeDirector: RuntimeDirector? = m__m;
        // A redirect here also skips super.onStart, so the base lifecycle work does not run
        // either.
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY);
            return
        }
        super.onStart()

        // The font is applied after super.onStart, to the whole decor view tree; with no window
        // nothing is changed.
        val decorView = window?.decorView
        decorView?.apply {
            val path = getFontEntirePath(context)
            applyFont(this, path, createTypeface(context))
        }
    }

    override fun onBackInvoked() {
        val runtimeDirector: RuntimeDirector? = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY);
            return
        }
        // Sends the newer back callback into the same onBackPressed handling, so both back paths
        // behave alike.
        onBackPressed()
    }

    /**
     * Needed because the pre-R branch uses the deprecated systemUiVisibility flags.
     */
    @Suppress("DEPRECATION")
    internal fun hideSystemUI() {
        val runtimeDirector: RuntimeDirector? = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY);
            return
        }
        window?.let { window ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 让Activity全屏显示
                window.setDecorFitsSystemWindows(false)
                // insetsController may be null; then the bars stay visible, although content has
                // already been set to draw behind them.
                window.insetsController?.let { controller ->
                    // Hide both the status bar and the navigation bar
                    // 隐藏状态栏和底部导航栏
                    controller.hide(WindowInsets.Type.systemBars())
                    // When the screen is swiped up at a place where the app cannot
                    // receive a swipe gesture, show the bars.
                    // 用户可以通过手势进行滑动，使呈现隐藏的系统栏再次可见。但是这些手势仅用于显示状态栏，并不会在任何方向上影响我们应用程序内容的大小
                    controller.systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // The LAYOUT_* flags let content draw under the bars, and IMMERSIVE_STICKY makes
                // swiped-in bars only show briefly, matching the swipe behavior set on API 30 and
                // later.
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        )
            }
        }
    }
}
