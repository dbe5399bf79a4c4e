package com.landaRen.sdk.webview.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 当前是否是竖屏
     * @param ctx Context
     * @return true 是 ， false 否
     */
    public static boolean isPortrait(Context ctx) {
        // A square screen counts as neither portrait nor landscape.
        return ctx.getResources().getDisplayMetrics().heightPixels > ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 当前是否是横屏
     * @param ctx Context
     * @return true 是 ， false 否
     */
    public static boolean isLandscape(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels < ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPx(Context ctx, int designPx){
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Scales against the shorter side, which is treated as 720 design pixels. For example, 40
        // design pixels on a 1080x1920 screen gives 40/720*1080 = 60 px. The cast truncates the
        // result toward zero.
        return (int)((((float)designPx)/720f) * Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    public static int getDesignPx(Context ctx, int designPx) {
        return getPx(ctx, designPx);
    }

    public static int getDesignPx(Context ctx, float designPx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return (int) (designPx / 720f * Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * The width that layouts scale against: the screen's shorter side, in px.
     */
    public static int getLayoutWidth(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
