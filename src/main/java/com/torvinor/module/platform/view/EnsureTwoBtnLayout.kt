/*
 * Builds the card shown by EnsureTwoBtnDialog: a vertical column with the notice text above a row
 * holding the left and right buttons, centred in this RelativeLayout. Every size goes through
 * getPx as design units. Each text colour starts from a hard-coded value, and config_combo.json
 * can replace it. Clicks call leftCallback and rightCallback, which the dialog replaces with its
 * own forwarding lambdas. The font is applied last to the whole view tree.
 */
package com.torvinor.module.platform.view

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.landaRen.sdk.webview.common.utils.DrawableUtils
import com.landaRen.sdk.webview.common.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.info.SDKInfo

class EnsureTwoBtnLayout(context: Context?, private val notice: String, private val leftBtn: String, private val rightBtn: String) : RelativeLayout(context) {

    var leftCallback : () -> Unit = {}
    var rightCallback : () -> Unit = {}

    init {
        init(notice, leftBtn, rightBtn)
    }

    private fun init(notice: String, leftBtn: String, rightBtn: String) {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        // The padding keeps the text and the buttons inside the nine-patch frame, with more space
        // at the top than at the bottom.
        linearLayout.setPadding(getPx(40), getPx(70), getPx(40), getPx(52))
        val cardParams = RelativeLayout.LayoutParams(getPx(580), ViewGroup.LayoutParams.WRAP_CONTENT)

        cardParams.addRule(CENTER_IN_PARENT)

        // An appId of 1 selects bg.9.png, and any other appId selects bg_two.9.png.
        if (SDKInfo.envInfo.appId == 1) {
            linearLayout.background = DrawableUtils.getNineDrawable(context, "sdk/image/common/bg.9.png")
        } else {
            linearLayout.background = DrawableUtils.getNineDrawable(context, "sdk/image/common/bg_two.9.png")
        }
        linearLayout.layoutParams = cardParams

        val noticeTv = TextView(context)
        noticeTv.gravity = Gravity.CENTER
        noticeTv.text = notice
        noticeTv.setTextColor(0xff333333.toInt())
        noticeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_30).toFloat())
        linearLayout.addView(noticeTv)

        // When notice_color is present, the value parsed by StringUtils.str2Hex replaces the
        // default notice colour.
        val config = Tools.getConfigMapJson(context, "config_combo.json")
        if (config.containsKey("notice_color")) {
            noticeTv.setTextColor(StringUtils.str2Hex(config["notice_color"]).toInt())
        }

        linearLayout.addView(createBottomView(leftBtn, rightBtn))

        addView(linearLayout)

        // This must run after every child view is added, so the font reaches each TextView in the
        // tree.
        setFont()
    }

    private fun createBottomView(leftBtn: String, rightBtn: String) : RelativeLayout {
        val rl = RelativeLayout(context)
        // The row is 70 units tall, the same height as both buttons, and sits 74 units below the
        // notice.
        val rlParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(70))
        rlParams.topMargin = getPx(74)

        rl.layoutParams = rlParams

        val leftButton = TextView(context)
        // With no alignment rule, the left button sits at the row's left edge, and the right
        // button is pinned with ALIGN_PARENT_RIGHT.
        val leftParams = RelativeLayout.LayoutParams(getPx(230), getPx(70))


        leftButton.layoutParams = leftParams
        leftButton.setTextColor(0xff00c3ff.toInt())
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        leftButton.gravity = Gravity.CENTER
        leftButton.text = leftBtn
        // Fall back to the plain frame when no pressed-state image is available
        if(DrawableUtils.getNineDrawableForMainStyleButton(context, "sdk/image/common/btn_frame_pressed.9.png", getPx(70)) == null) {
            leftButton.background =
                DrawableUtils.getNineDrawableForMainStyleButton(context, "sdk/image/common/btn_frame.9.png", getPx(70))
        } else {
            // When both frames load, the background switches between the plain frame and the
            // pressed frame according to the button's state.
            leftButton.background = DrawableUtils.newSelector(
                DrawableUtils.getNineDrawableForMainStyleButton(context, "sdk/image/common/btn_frame.9.png", getPx(70)),
                DrawableUtils.getNineDrawableForMainStyleButton(context,"sdk/image/common/btn_frame_pressed.9.png", getPx(70))
            )
        }

        // Clearing the state list animator stops the default press elevation animation; the
        // property exists only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leftButton.stateListAnimator = null
        }

        rl.addView(leftButton)

        leftButton.setOnClickListener{
            leftCallback()
        }


        val rightButton = MainStyleButton(context)
        val rightParams = RelativeLayout.LayoutParams(getPx(230), getPx(70))
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        rightButton.layoutParams = rightParams
        rightButton.text = rightBtn
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())

        rl.addView(rightButton)

        rightButton.setOnClickListener{
            rightCallback()
        }

        // cancel_color overrides the left button's colour and ensure_color overrides the right's;
        // a missing key keeps the default.
        leftButton.setTextColor(0xff00c3ff.toInt())
        val config = Tools.getConfigMapJson(context, "config_combo.json")
        if (config.containsKey("cancel_color")) {
            leftButton.setTextColor(StringUtils.str2Hex(config["cancel_color"]).toInt())
        }
        if (config.containsKey("ensure_color")) {
            rightButton.setTextColor(StringUtils.str2Hex(config["ensure_color"]).toInt())
        }
        return rl;
    }

    private fun getPx(size: Int): Int {
        return ScreenUtils.getDesignPx(context, size)
    }

    private fun setFont() {
        // Any exception from loading or applying the font is logged as a warning, and the views
        // keep their current typeface.
        try {
            val typeFacePath = ComboFontManager.getFontEntirePath(context);
            com.landaRen.support.utils.Tools.applyFont(this, typeFacePath, ComboFontManager.createTypeface(context))
        } catch (e : Exception) {
            ComboLog.w("platform set font error", e)
        }
    }
}
