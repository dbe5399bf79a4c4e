/*
 * Builds the content of a one-button dialog: a scrollable card 560 design px wide and centred. The
 * card holds an optional row of icons, a tips text and a full-width main button. The short
 * constructor passes empty icon names and no title listener, so it never shows the icon row. Icon
 * clicks report index 0 for left and 1 for right. The bottom button calls this class's own
 * no-argument OnClickListener, which shadows View.OnClickListener by name inside the class.
 * Colours can be overridden through keys in BaseInfo's game resource map, and a custom font is
 * applied when a fonts path is set.
 */
package com.torvinor.support.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

import java.util.Map;

public class OneButtonDialogView extends RelativeLayout {


    public OneButtonDialogView(Context context, OnClickListener onClickListener, String tips, String btnText) {
        super(context);
        init(context, onClickListener, tips, btnText);
    }

    public OneButtonDialogView(Context context, OnClickListener onClickListener, OnTitleClickListener titleListener, String leftIcon, String rightIcon, String tips, String btnText) {
        super(context);
        init(context, onClickListener, titleListener, leftIcon, rightIcon, tips, btnText);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param onClickListener 按钮点击事件
     * @param tips 提示语
     * @param btnText 按钮文本
     */
    private void init(Context context, OnClickListener onClickListener, String tips, String btnText) {
        // Empty strings for both icons make showTitle return false, leaving only the tips and the
        // button.
        init(context, onClickListener, null, "", "", tips, btnText);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param onClickListener 按钮点击事件
     * @param onTitleClickListener 标题点击事件
     * @param leftIcon 左侧图标
     * @param rightIcon 右侧图标
     * @param tips 提示语
     * @param btnText 按钮文本
     */
    private void init(Context context, OnClickListener onClickListener, OnTitleClickListener onTitleClickListener, String leftIcon, String rightIcon, String tips, String btnText) {


        // Long tips can scroll when the card would exceed the available height. The scrollbar is
        // hidden.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        LayoutParams params = new LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);


        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Only vertical padding is set here. Horizontal spacing comes from the 30 design px
        // margins on the tips and the button.
        contentLayout.setPadding(0, getPx(40), 0, getPx(30));
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Uses the nine-patch asset when it loads. Otherwise a white RoundCorner with a radius of
        // 4 design px is used.
        Drawable dialogBG = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg.9.png");
        if (dialogBG == null) {
            RoundCorner bg = new RoundCorner(Color.WHITE, getPx(4));
            contentLayout.setBackgroundDrawable(bg);
        } else {
            contentLayout.setBackgroundDrawable(dialogBG);
        }

        // When added, the icon row comes before the tips, so it sits at the top of the card.
        if (showTitle(leftIcon, rightIcon)) {
            // 设置标题图标
            contentLayout.addView(createTitle(context, leftIcon, rightIcon, onTitleClickListener));
        }


        // 设置提示语
        contentLayout.addView(createTips(context, tips));


        // 设置按钮
        contentLayout.addView(createBottomButton(context, onClickListener, btnText));


        scrollView.addView(contentLayout);
        addView(scrollView);
        // Runs after every view has been added. Font errors are only logged, so the dialog still
        // shows with the default font.
        String fontsPath = BaseInfo.Companion.getInstance().getFontsPath(context);
        if (!TextUtils.isEmpty(fontsPath)) {
            try {
                Typeface typeface = Tools.createTypeface(getContext(), fontsPath);
                Tools.applyFont(this, fontsPath, typeface);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    private boolean showTitle(String left, String right) {
        // Example: ("", "x") gives true, while (null, null) gives false, because TextUtils.isEmpty
        // treats null as empty.
        return !TextUtils.isEmpty(left) || !TextUtils.isEmpty(right);
    }

    private ViewGroup createTitle(Context context, String left, String right,
                                  OnTitleClickListener onTitleClickListener) {
        RelativeLayout titleLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A gap of 20 design px separates the icon row from the tips below it.
        titleLayoutParams.bottomMargin = getPx(20);
        titleLayout.setLayoutParams(titleLayoutParams);
        if (!TextUtils.isEmpty(left)) {
            // The index is fixed by position: 0 for the left icon and 1 for the right. It is
            // passed back to the listener on click.
            titleLayout.addView(createTitleImageView(context, left, 0, onTitleClickListener));
        }
        if (!TextUtils.isEmpty(right)) {
            titleLayout.addView(createTitleImageView(context, right, 1, onTitleClickListener));
        }
        return titleLayout;
    }
    private View createTitleImageView(Context context, String icon, int index, OnTitleClickListener onTitleClickListener) {

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // 0xFFFFFF has an alpha of 0, so this background is fully transparent and the container
        // only serves as a larger touch target.
        relativeLayout.setBackgroundColor(0xFFFFFF);

        // The touch box is 64x64 design px. An index other than 0 or 1 gets no alignment rule and
        // would sit at the top-left.
        LayoutParams containerParams = new LayoutParams(getPx(64), getPx(64));
        if (index == 0) {
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (index == 1) {
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        relativeLayout.setLayoutParams(containerParams);

        ImageView imageView = new ImageView(context);
        // The drawable is requested at the same 24x24 design px as the view. CENTER_INSIDE shrinks
        // it to fit and never enlarges it.
        imageView.setImageDrawable(
                DrawableUtils.getDrawable(context, icon, getPx(24), getPx(24)));

        LayoutParams layoutParams = new LayoutParams(
                // imageView 设置为24，点击区域设置为64
                getPx(24),
                getPx(24));

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(layoutParams);

        // The listener sits on the 64 px container rather than the image, so the whole box
        // responds. The ImageView is passed as the clicked view, and a null listener makes the
        // click do nothing.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClickListener != null) {
                    onTitleClickListener.onClick(imageView, index);
                }
            }
        });
        relativeLayout.addView(imageView);
        return relativeLayout;
    }

    /**
     * Receives the clicked icon view and its index: 0 for left, 1 for right.
     */
    public interface OnTitleClickListener {
        void onClick(View view, int index);
    }

    private TextView createTips(Context context, String tips) {
        WordWrapTextView textView = new WordWrapTextView(context);
        textView.setText(tips);
        // The default is opaque 0xFF333333. Only the key's presence is checked, so a present key
        // replaces it whatever its value.
        textView.setTextColor(0xFF333333);

        Map<String, String> resource = BaseInfo.Companion.getInstance().getGameResource();
        if (resource.containsKey("all_noticeColor")) {
            textView.setTextColor((int) StringUtils.str2Hex(resource.get("all_noticeColor")));
        }

        // The size is already in screen pixels, so it is applied in px units to avoid density
        // scaling twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_28()));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Side margins of 30 design px match the bottom button, keeping the text and the button
        // aligned inside the card.
        params.leftMargin = getPx(30);
        params.rightMargin = getPx(30);
        textView.setLayoutParams(params);
        return textView;
    }


    /**
     * 底部的按钮
     *
     * @param context 上下文
     * @param onClickListener 点击监听
     * @param btnText 按钮文本
     * @return Button
     */
    private Button createBottomButton(Context context,
                                      OnClickListener onClickListener, String btnText) {
        Button button = new MainStyleButton(context);
        // The button spans the card minus 30 design px on each side, is 80 design px tall and sits
        // 40 below the tips.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80));
        params.topMargin = getPx(40);
        params.leftMargin = getPx(30);
        params.rightMargin = getPx(30);
        button.setLayoutParams(params);
        button.setText(btnText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and clicking then does nothing.
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
            }
        });
        Map<String, String> resource = BaseInfo.Companion.getInstance().getGameResource();
        // As with the tips colour, only the key's presence decides the override. The button's
        // default text colour is otherwise left to MainStyleButton.
        if (resource.containsKey("one_button_dialog_view_button_textColor")) {
            button.setTextColor((int) StringUtils.str2Hex(resource.get("one_button_dialog_view_button_textColor")));
        }
        return button;
    }

    /**
     * 将像素解析为适配后的像素值
     *
     * @param designPx 像素值
     * @return int
     */
    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    /**
     * Takes no arguments, because the dialog has only one button to report.
     */
    public interface OnClickListener {
        void onClick();
    }

}
