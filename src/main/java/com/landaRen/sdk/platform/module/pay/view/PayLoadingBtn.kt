/*
 * Builds a pay button that switches between a clickable "go pay" label and a non-clickable state
 * with a spinning icon and a "pay turn" label. The constructor builds the whole view tree: a
 * centered horizontal row holding a hidden loading icon and the label, plus a pressed-state
 * background and an optional custom font. Callers switch states with showLoading() and showPay(),
 * which share the icon, label and rotation animation fields. Sizes pass through getPx, which
 * scales design pixels for the current screen.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.webview.common.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.sdk.webview.common.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo

class PayLoadingBtn(context: Context) : RelativeLayout(context) {
    lateinit var ivLoading: ImageView
    lateinit var tvNotice: TextView
    lateinit var animation: RotateAnimation

    init {

        // Pivots at half the icon's own width and height, so the icon turns in place about its
        // center through one full turn.
        animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
        // One turn takes 500 ms; the linear interpolator keeps the speed even, and RESTART begins
        // each turn again from 0 degrees.
        animation.duration = 500
        animation.fillAfter = true
        animation.interpolator = LinearInterpolator()
        animation.repeatMode = Animation.RESTART
        // The spin runs until showPay() clears it.
        animation.repeatCount = Animation.INFINITE


        isClickable = true
        // Deferred with post, so the selector of normal and pressed nine-patch images is set after
        // the constructor has returned.
        post {
            setBackgroundDrawable(
                DrawableUtils.newSelector(DrawableUtils.getNineDrawableForMainStyleButton(getContext(), Icon.getIconPath(Icon.BTN_PRIMARY),
                    getPx(80)),DrawableUtils.getNineDrawableForMainStyleButton(getContext(), Icon.getIconPath(Icon.BTN_PRIMARY_PRESSED),
                    getPx(80))
                )
            )
        }

        // Wrap-content row centered in the button, so the icon and the label stay centered
        // together when the icon appears.
        val llContainer = LinearLayout(context)
        var params:LayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        llContainer.layoutParams = params

        ivLoading = ViewUtils.createImageView(
            context,
            Icon.getIconPath("sdk/img/loading_wbg_default.png"),
            getPx(36),
            getPx(36)
        )
        var loadingParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        loadingParams.gravity = Gravity.CENTER_VERTICAL
        // The icon starts hidden and takes no space until showLoading(); its right margin keeps 21
        // design px between it and the label.
        ivLoading.visibility = View.GONE
        loadingParams.rightMargin = getPx(21)
        ivLoading.layoutParams = loadingParams
        llContainer.addView(ivLoading)

        tvNotice = ViewUtils.createTextViewPX(
            context,
            getPx(Text.SIZE_28),
            UIConfigCenter.Colors.BTN_TEXT_PRIMARY,
            " ${MDKTools.getString("go_pay")} "
        )
        var noticeParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        noticeParams.gravity = Gravity.CENTER_VERTICAL
        tvNotice.layoutParams = noticeParams
        llContainer.addView(tvNotice)
        this.addView(llContainer)

        // A custom font is tried only when a fonts path is set; if creating or applying it throws,
        // the message is logged and the default font stays.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().fontsPath)) {
            try {
                val typeface: Typeface = ComboFontManager.createTypeface(getContext())
                ComboFontManager.applyFont(
                    this,
                    MDKConfig.getInstance().fontsPath, typeface
                )
            } catch (ex: Exception) {
                LogUtils.d(ex.message)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Keeps the label's current typeface and only adds the italic style.
        if (SDKInfo.isNap()) {
            tvNotice.setTypeface(
                tvNotice.typeface,
                Typeface.ITALIC
            )
        }
    }

    /**
     * Also turns off clicks, so the button ignores taps while loading.
     */
    fun showLoading() {
        ivLoading.visibility = View.VISIBLE
        tvNotice.text = " ${MDKTools.getString("pay_turn")} "
        isClickable = false
        ivLoading.startAnimation(animation)
    }

    /**
     * Undoes showLoading(): hides the icon, stops the spin, turns clicks back on and restores the
     * label.
     */
    fun showPay() {
        ivLoading.visibility = View.GONE
        ivLoading.clearAnimation()
        isClickable = true
        tvNotice.text = " ${MDKTools.getString("go_pay")} "
    }

    private fun getPx(px: Int) = ScreenUtils.getDesignPx(context, px)
}
