/*
 * A Button styled in code: white centered text at the scaled SIZE_26 size, zero padding, no state
 * list animator on Lollipop and later, and a normal/pressed nine-patch background. The background
 * is rebuilt each time layout params are set, and the params' height chooses between a
 * height-scaled and a plain nine-patch. Each method checks the static RuntimeDirector with its own
 * index first.
 */
package com.torvinor.module.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.Text;
import com.landaRen.sdk.webview.common.utils.DrawableUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class MainStyleButton extends Button {
    // Hotfix redirection hook, assigned by the patch runtime
    public static RuntimeDirector m__m;

    public MainStyleButton(Context context) {
        super(context);
        init();
    }

    /**
     * setTextColor runs after init, so this color replaces the default white.
     */
    public MainStyleButton(Context context, int textColor) {
        this(context);
        setTextColor(textColor);
    }

    private void init() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY);
            return;
        }
        this.setTextColor(Color.WHITE);
        this.setClickable(true);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_26()));
        this.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, clearing the animator stops the default press elevation
            // animation a Button has.
            setStateListAnimator(null);
        }
        this.setPadding(0, 0, 0, 0);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, params);
            return;
        }
        super.setLayoutParams(params);
        int height = params.height;
        // A positive height is a fixed pixel size: the 78-unit height from AlertLayout builds
        // nine-patches scaled to it. MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 take the plain
        // nine-patches.
        if(height > 0){
            Drawable normal, pressed;
            ComboLog.d("main style button height:" + height);
            normal = DrawableUtils.getNineDrawableForMainStyleButton(getContext(), "sdk/image/common/btn.9.png", height);
            pressed = DrawableUtils.getNineDrawableForMainStyleButton(getContext(), "sdk/image/common/btn_pressed.9.png", height);
            this.setBackgroundDrawable(DrawableUtils.newSelector(normal, pressed));
        }else{
            Drawable normal, pressed;
            normal = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn.9.png");
            pressed = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_pressed.9.png");
            this.setBackgroundDrawable(DrawableUtils.newSelector(normal, pressed));
        }
    }
}
