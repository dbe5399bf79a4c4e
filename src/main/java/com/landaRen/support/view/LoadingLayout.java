/*
 * Builds a horizontal row of an animated loading image and a white text label on a rounded,
 * semi-transparent dark background. Most sizes are scaled from the screen layout width on a
 * 600-unit base, so proportions hold across screens, while the image size and corner radius use
 * design pixels. If HttpUtils.fontsPath is set, that font is applied to the layout; any font error
 * is only logged.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.support.anim.LoadingAnimation;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.sdk.webview.common.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;

/**
 * 加载动画layout
 */
public class LoadingLayout extends LinearLayout {
    private TextView mText;
    private int mLayoutwidth;


    public LoadingLayout (Context context) {
        super(context);
        init(context);
    }

    public void init (Context context) {
        mLayoutwidth = ScreenUtils.getLayoutWidth(context);
        ImageView imageView = createLoadingImage(context);
        mText = createTitleView(context);
        // 0xB3000000 is ARGB black with alpha 0xB3, about 70 percent opaque; the corner radius is
        // 4 design pixels.
        setBackgroundDrawable(new RoundCorner(0xB3000000, ScreenUtils.getDesignPx(context, 4f)));
        // Height and padding use integer division: with a layout width of 1200, height is 188 and
        // padding 60.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, mLayoutwidth * 94 / 600));
        int padding = mLayoutwidth * 30 / 600;
        setPadding(padding, padding, padding, padding);
        addView(imageView);
        addView(mText);
        setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(HttpUtils.fontsPath)) {
            try {
                Tools.applyFont(this, HttpUtils.fontsPath, Tools.createTypeface(getContext(), HttpUtils.fontsPath));
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    private ImageView createLoadingImage (Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(DrawableUtils.getDrawable(context, "sdk/image/utils/http_loading"));
        LoadingAnimation animation = new LoadingAnimation(context, 600);
        imageView.startAnimation(animation);
        LayoutParams layoutParams = new LayoutParams(ScreenUtils.getDesignPx(context, 40f), ScreenUtils.getDesignPx(context, 40f));
        // With a layout width of 1200 the gap before the text is 40 pixels.
        layoutParams.rightMargin = mLayoutwidth * 20 / 600;
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    private TextView createTitleView (Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // Float division keeps fractional sizes: a layout width of 1000 gives about 46.67 px text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLayoutwidth * 28 / 600f);
        return textView;
    }

    /**
     * mText is created in the constructor, so this works before the view is attached or shown.
     */
    public void setText (String text) {
        mText.setText(text);
    }
}
