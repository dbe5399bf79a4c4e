/*
 * Builds a centred confirmation card with a notice text and two buttons. Texts and click actions
 * come from elements of the "Common.Confirm" interface event in ReplaceableUIManager. The
 * constructor reads the three texts, and init lays out the card, the notice, the button row and an
 * optional custom font. createBottomView builds the buttons and wires each click to the invocation
 * of the element whose name also supplied its text. Colours and the right button's backgrounds can
 * be overridden through keys in BaseInfo's game resource map. All sizes are design pixels
 * converted by getPx.
 */
package com.torvinor.support.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.module.platform.view.MainStyleButton;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Text;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.sdk.webview.common.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class ConfirmLayout extends RelativeLayout {


    public ConfirmLayout(Context context) {
        super(context);
        // Each text is read from the element of the same name. The two button names are looked up
        // again later for the click actions.
        String notice = getText("Common.Confirm.Notice");
        String leftText = getText("Common.Confirm.LeftButton");
        String rightText = getText("Common.Confirm.RightButton");

        init(notice, leftText, rightText);

    }


    private void init(String noticeText, final String leftText, final String rightText) {

        LinearLayout noticeLayout = new LinearLayout(getContext());
        noticeLayout.setOrientation(LinearLayout.VERTICAL);
        // The card is a fixed 580 design px wide, sized to its content in height, and centred in
        // this layout. The padding is wider at the top than at the bottom.
        noticeLayout.setPadding(getPx(40), getPx(70), getPx(40), getPx(52));
        LayoutParams parentParams = new LayoutParams(getPx(580), LayoutParams.WRAP_CONTENT);
        parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The nine-patch asset is preferred. If it loads as null, a white RoundCorner with a
        // radius of 4 design px is used instead.
        Drawable dialogBG = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg_two.9.png");
        if (dialogBG != null) {
            noticeLayout.setBackground(dialogBG);
        } else {
            RoundCorner bg = new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4f));
            noticeLayout.setBackground(bg);
        }

        noticeLayout.setLayoutParams(parentParams);



        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(noticeText);

        Map<String, String> resource = BaseInfo.Companion.getInstance().getGameResource();


        // Adding 0xFF000000 sets full alpha, giving opaque 0xFF333333. In int arithmetic this
        // wraps to the negative value Android reads as that ARGB colour.
        int noticeColor = 0x333333 + 0xFF000000;
        if (resource.containsKey("confirmNoticeColor")){
            // Only the key's presence is checked, so a present key replaces the default whatever
            // its value. The result of str2Hex is narrowed to an int colour.
            noticeColor = (int) StringUtils.str2Hex(resource.get("confirmNoticeColor"));
        }
        title.setTextColor(noticeColor);
        // The size is already converted to screen pixels, so it is applied in raw px units to
        // avoid a second density scaling.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        noticeLayout.addView(title);

        // set up button container
        RelativeLayout buttons = createBottomView(leftText, rightText);

        noticeLayout.addView(buttons);
        addView(noticeLayout);

        // Runs after every child has been added. Any exception from loading or applying the font
        // is only logged, and the dialog keeps the default font.
        String fontsPath = BaseInfo.Companion.getInstance().getFontsPath(getContext());
        if (!TextUtils.isEmpty(fontsPath)) {
            try {
                Typeface typeface = Tools.createTypeface(getContext(), fontsPath);
                Tools.applyFont(this, fontsPath, typeface);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }


    private RelativeLayout createBottomView(String leftText, final String rightText) {
        RelativeLayout buttons = new RelativeLayout(getContext());
        // The row spans the card's inner width, is 70 design px tall and sits 74 design px below
        // the notice.
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(70));
        buttonContainerParams.topMargin = getPx(74);

        buttons.setLayoutParams(buttonContainerParams);



        Button cancel = new Button(getContext());
        // No alignment rule is set, so the cancel button sits at the left edge of the row.
        cancel.setLayoutParams(new LayoutParams(getPx(230), getPx(70)));
        cancel.setTextColor(0xFF00C3FF);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_26()));
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(leftText);

        // The pressed asset is checked first. If it is missing, only the normal frame is set.
        // Otherwise newSelector receives freshly loaded normal and pressed frames.
        Drawable pressedLeft = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png");

        if (pressedLeft == null) {
            cancel.setBackground(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"));
        } else {

            StateListDrawable buttonBg = DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"),
                    DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png")
            );
            cancel.setBackground(buttonBg);
        }


        // Clearing the state list animator drops the platform button's press elevation animation.
        // Zero padding lets the text centre in the 230x70 box.
        cancel.setStateListAnimator(null);
        cancel.setPadding(0, 0, 0, 0);
        buttons.addView(cancel);



        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The element's invocation is looked up on every click and called with an empty
                // JSON object and no callback.
                getInvocation("Common.Confirm.LeftButton").invoke(new JSONObject(), null);
            }
        });


        Button confirmButton = new MainStyleButton(getContext());

        LayoutParams layoutParams = new LayoutParams(getPx(230), getPx(70));
        // Right alignment puts the confirm button at the opposite end of the row from cancel.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        Map<String, String> resource = BaseInfo.Companion.getInstance().getGameResource();
        String rightBG = resource.get("confirmRightButtonIcon");
        String rightPressedBG = resource.get("confirmRightButtonPressedIcon");

        // Custom backgrounds are used only when both keys are non-empty. Otherwise MainStyleButton
        // keeps whatever background it sets itself.
        if (!TextUtils.isEmpty(rightBG) && !TextUtils.isEmpty(rightPressedBG)){
            StateListDrawable buttonBg = DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), rightBG),
                    DrawableUtils.getNineDrawable(getContext(), rightPressedBG)
            );
            confirmButton.setBackground(buttonBg);
        }

        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setLayoutParams(layoutParams);
        confirmButton.setText(rightText);


        buttons.addView(confirmButton);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Common.Confirm.RightButton").invoke(new JSONObject(), null);
            }
        });

        String leftColor = resource.get("confirmLeftButtonTextColor");
        String rightColor = resource.get("confirmRightButtonTextColor");

        // Applied last so they win over the fixed left colour and the button's own default. Unlike
        // the notice colour, empty values are ignored here.
        if (!TextUtils.isEmpty(leftColor)){
            cancel.setTextColor((int) StringUtils.str2Hex(leftColor));
        }

        if (!TextUtils.isEmpty(rightColor)){
            confirmButton.setTextColor((int) StringUtils.str2Hex(rightColor));
        }
        return buttons;
    }

    /**
     * Converts a design-pixel value to screen pixels for the current context.
     */
    private int getPx(int value) {
        return ScreenUtils.getDesignPx(getContext(), value);
    }



    /**
     * The manager is fetched again on every call, for both the texts and the click invocations.
     */
    protected IElementsManager getElementsManager() {
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Confirm").elementsManager();
    }

    protected String getText(String name) {
        return getElementsManager().getElement(name).getText();
    }

    /**
     * Returns the Kotlin function bound to the named element. Callers pass a JSONObject and an
     * optional INormalCallback and ignore the Unit result.
     */
    protected Function2<JSONObject, INormalCallback, Unit> getInvocation(String name) {
        return getElementsManager().getElement(name).getInvocation();
    }

}
