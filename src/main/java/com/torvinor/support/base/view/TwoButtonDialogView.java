/*
 * Builds, in code, a dialog body with a centered scroll view 580 design units wide. Inside it is a
 * vertical panel holding a tip text and a row of two buttons. All sizes go through getPx, which
 * scales units of a 720-wide design against the screen's shorter side. Colors and the right
 * button's background come from the BaseInfo game resource map when present, and otherwise fall
 * back to fixed defaults. Button clicks go to the listener set through setOnClickListener, and
 * nothing happens on a click until one is set.
 */
package com.torvinor.support.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinor.module.platform.view.MainStyleButton;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Icon;
import com.torvinor.support.base.Text;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.sdk.webview.common.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;

import java.util.Map;

public class TwoButtonDialogView  extends RelativeLayout {

    /**
     * The interface is package-private, so only code in this package can implement it and pass it
     * to setOnClickListener.
     */
    interface  OnClickListener {

        void onLeftButtonClick();

        void onRightButtonClick();
    }


    private OnClickListener listener;


    public TwoButtonDialogView(Context context,String title,String text,String leftButtonText,String rightButtonText) {
        super(context);

        init(context, title, text, leftButtonText, rightButtonText);
    }

    private void init(Context context,String title,String tip,String leftButtonText,String rightButtonText){
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        // The scroll view lets a long tip scroll instead of pushing the buttons off screen. On a
        // 1080x1920 screen, 580 design units give 580/720*1080 = 870 px.
        RelativeLayout.LayoutParams params = new LayoutParams(getPx(580), LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);


        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(getPx(40), getPx(40), getPx(40), getPx(52));

        RelativeLayout.LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        contentParams.addRule(CENTER_IN_PARENT);
        content.setLayoutParams(contentParams);
        // If the nine-patch background cannot be loaded, the panel falls back to a white
        // RoundCorner drawable built with getPx(4).
        Drawable backGroundDrawable = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg.9.png");
        if (backGroundDrawable == null) {
            content.setBackgroundDrawable(new RoundCorner(Color.WHITE, getPx(4)));
        } else {
            content.setBackgroundDrawable(backGroundDrawable);
        }
        content.addView(createTip(context, tip));
        content.addView(createBottomView(context, leftButtonText, rightButtonText));
        scrollView.addView(content);

        addView(scrollView);


        // The font is applied last, after the tip and buttons have been added. Any failure is only
        // logged, and the dialog is still shown.
        String font = BaseInfo.Companion.getInstance().getFontsPath(context);
        if (!TextUtils.isEmpty(font)) {
            try {
                Tools.applyFont(this, font, Tools.createTypeface(getContext(), font));
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    private TextView createTip(Context context,String text){


        WordWrapTextView tip = new WordWrapTextView(context);
        tip.setText(text);
        tip.setTextColor(0xFF333333);

        Map<String, String> resources = BaseInfo.Companion.getInstance().getGameResource();
        // The all_noticeColor entry overrides the default dark gray. str2Hex returns a value that
        // is cast to an int ARGB color.
        if (resources.containsKey("all_noticeColor")) {
            tip.setTextColor((int) StringUtils.str2Hex(resources.get("all_noticeColor")));
        }

        tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_28()));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = getPx(35);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        tip.setLayoutParams(params);

        return tip;

    }


    private RelativeLayout createBottomView(Context context,String leftButtonText,String rightButtonText){
        RelativeLayout bottom = new RelativeLayout(context);
        Map<String, String> resources = BaseInfo.Companion.getInstance().getGameResource();
        // The inner width is 580 minus 40 units of padding on each side, which is 500. Two
        // 230-wide buttons aligned left and right leave a 40-unit gap between them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80));
        params.topMargin = getPx(40);
        bottom.setLayoutParams(params);

        Button leftButton = new MainStyleButton(context, 0xFF00C3FF);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(getPx(230), LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftButton.setLayoutParams(leftParams);
        leftButton.setText(leftButtonText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the view is built.
                if (TwoButtonDialogView.this.listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        bottom.addView(leftButton);

        // The pressed image serves as a probe. When it loads, the button gets a normal-and-pressed
        // selector; when it does not, the button gets only the normal frame, which is itself null
        // if that asset fails too.
        Drawable drawable = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png");
        if (drawable == null) {
            leftButton.setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"));
        } else {
            leftButton.setBackgroundDrawable(
                    DrawableUtils.newSelector(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png")
                            , DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png")));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the state list animator on Lollipop and later removes the button's default
            // elevation change when pressed.
            leftButton.setStateListAnimator(null);
        }

        Button rightButton = new MainStyleButton(context);
        RelativeLayout.LayoutParams rightParams = new LayoutParams(getPx(230), LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);


        String bgIconRightButton = resources.get("two_button_dialog_right_button_bg");
        String bgIconRightButtonPressed = resources.get("two_button_dialog_right_button_bg_pressed");
        // The custom selector is used only when both resource keys are non-empty. Each value is
        // passed through Icon.getIcon before loading; otherwise the button keeps the background
        // MainStyleButton gives it.
        if (TextUtils.isEmpty(bgIconRightButton) == false && TextUtils.isEmpty(bgIconRightButtonPressed) == false) {
            rightButton.setBackgroundDrawable(
                    DrawableUtils.newSelector(DrawableUtils.getNineDrawable(getContext(), Icon.INSTANCE.getIcon(bgIconRightButton))
                            , DrawableUtils.getNineDrawable(getContext(), Icon.INSTANCE.getIcon(bgIconRightButtonPressed))));
        }

        rightButton.setLayoutParams(rightParams);
        rightButton.setText(rightButtonText);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TwoButtonDialogView.this.listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
        bottom.addView(rightButton);

        String leftColorKey = "cancel_color";
        // A missing or empty color key leaves the button's own text color unchanged. The same rule
        // applies to ensure_color for the right button.
        if (TextUtils.isEmpty(resources.get(leftColorKey)) == false) {
            leftButton.setTextColor((int) StringUtils.str2Hex(resources.get(leftColorKey)));
        }

        String rightColorKey = "ensure_color";
        if (TextUtils.isEmpty(resources.get(rightColorKey)) == false) {
            rightButton.setTextColor((int) StringUtils.str2Hex(resources.get(rightColorKey)));
        }

        return bottom;
    }


    private int getPx(int designPx) {
        // Uses ScreenUtils.getDesignPx, which truncates toward zero, so small values can round
        // down to 0 px on small screens.
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    /**
     * This overloads View.setOnClickListener with the nested interface. It only sets the field the
     * two buttons call, and leaves the view's own click handling untouched.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.listener = onClickListener;
    }
}
