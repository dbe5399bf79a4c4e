/*
 * Loads images from the app's assets as drawables and builds StateListDrawable selectors from
 * colors, asset names or ready drawables. Every selector overload funnels into newSelector with
 * four drawables. On the way, a color of -1 or an empty asset name becomes null, and a null
 * drawable leaves its state out. The asset loaders return null when the asset cannot be opened,
 * and the nine-patch loaders also return null when the image has no valid chunk. The scaling
 * loaders resize the decoded bitmap with a Matrix, while the main-style-button loader changes the
 * bitmap's density instead.
 */
package com.landaRen.sdk.webview.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class DrawableUtils {

    private static final String NEED_PRINT_KEY = "normal";

    public static Drawable getDrawable(Context context, String name){
        try {
            // Reads the asset by path and closes it. An IOException returns null.
            InputStream is = context.getAssets().open(name);
            Drawable drawable = Drawable.createFromResourceStream(context.getResources(), null, is, name);
            is.close();
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes color ints; no focused or disabled state is added.
     */
    public static StateListDrawable newSelector(int normal, int pressed){
        return newSelector(normal, pressed, -1, -1);
    }

    /**
     * Passing -1 as the height makes the four-argument overload keep the image's aspect ratio.
     */
    public static Drawable getDrawable(Context ctx, String name, float width) throws IOException {
        return getDrawable(ctx, name, width, -1);
    }

    public static Drawable getDrawable(Context ctx, String name, float width, float height){

        InputStream in = null;
        try {
            in = ctx.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(in);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
            float scaleH;
            if (height == -1) {
                // With no height given, this expression reduces to width/w, the same factor as
                // scaleW, so the aspect ratio is kept. For a 200x100 asset and width 100, both
                // factors are 0.5 and the result is 100x50.
                scaleH = ((float)h)/(float)w*width/(float)h;
            }else {
                // An explicit height is scaled on its own, so the result is exactly width by
                // height even if the proportions change.
                scaleH = height/(float)h;
            }
            float scaleW = width/(float)w;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleH);
            // The output bitmap has size w*scaleW by h*scaleH, and filtering is on to smooth the
            // resampling.
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return new BitmapDrawable(ctx.getResources(), scaledBitmap);
    }

    /**
     * Returns the asset at its decoded size with no scaling, wrapped with the app's Resources.
     */
    public static BitmapDrawable getBitmapDrawable(Context ctx, String name){
        InputStream in = null;
        try {
            in = ctx.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(in);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(ctx.getResources(), bitmap);
    }

    /**
     * A value of -1 means no drawable for that state. Because -1 is also the int for opaque white
     * (0xFFFFFFFF), that color turns into a missing state here.
     */
    public static StateListDrawable newSelector(int normal, int pressed, int focused, int disable){
        return newSelector(normal == -1?null:new ColorDrawable(normal), pressed == -1?null:new ColorDrawable(pressed),
                focused == -1?null:new ColorDrawable(focused), disable == -1?null:new ColorDrawable(disable));
    }

    public static StateListDrawable newSelector(Context context, String normal, String pressed){
        return newSelector(context, normal, pressed, "", "");
    }

    public static StateListDrawable newSelector(Context context, String normal, String pressed, String focused, String disable){
        // TextUtils.isEmpty treats both null and "" as no asset. An asset that fails to load also
        // gives null, so its state is left out as well.
        return newSelector(TextUtils.isEmpty(normal)?null:getDrawable(context, normal), TextUtils.isEmpty(pressed)?null:getDrawable(context, pressed),
                TextUtils.isEmpty(focused)?null:getDrawable(context, focused), TextUtils.isEmpty(disable)?null:getDrawable(context, disable));
    }

    public static StateListDrawable newSelector(Drawable normal, Drawable pressed){
        return newSelector(normal, pressed, null, null);
    }

    public static StateListDrawable newSelector(Drawable normal, Drawable pressed, Drawable focused, Drawable disable){
        // A StateListDrawable shows the first entry whose state set matches, so the order of
        // addState calls sets the priority. A view that is both focused and pressed shows the
        // focused drawable.
        StateListDrawable drawable = new StateListDrawable();
        if (focused != null){
            drawable.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        if (pressed != null){
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (disable != null){
            // The negated state_enabled matches only a disabled view.
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disable);
        }
        if (normal != null) {
            // An empty state set matches every state, so it is added after the specific states;
            // added earlier, it would hide them. It is the fallback when nothing else matches.
            drawable.addState(new int[]{}, normal);
            drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        }
        return drawable;
    }

    /**
     * The selected drawable wins whenever the view is selected; otherwise the normal drawable is
     * shown.
     */
    public static StateListDrawable newSelectedDrawable(Drawable normal, Drawable selected){
        StateListDrawable drawable = new StateListDrawable();
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
            drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        }
        return drawable;
    }

    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed){
        return newClickedDrawable(normal, pressed, null);
    }

    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed, Drawable selected){

        StateListDrawable drawable = new StateListDrawable();
        // Pressed is added before selected, so a view that is selected and being pressed shows the
        // pressed drawable.
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
            drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        }
        return drawable;
    }
    /**
     * The int width and height are widened to float for getDrawable, so a height of -1 keeps each
     * image's aspect ratio. If either asset fails to load, only that state is left out.
     */
    public static StateListDrawable newCheckDrawable(Context ctx, String checked, String unchecked, int width, int height) throws IOException {
        Drawable checkedDrawable = getDrawable(ctx, checked, width, height);
        Drawable uncheckedDrawable = getDrawable(ctx, unchecked, width, height);
        StateListDrawable drawable = new StateListDrawable();
        if (checkedDrawable != null) {
            drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        }
        if (uncheckedDrawable != null) {
            drawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        }
        return drawable;
    }

    public static Drawable getNineDrawable(Context ctx, String path) {
        InputStream in = null;
        NinePatchDrawable drawable = null;
        try {
            in = ctx.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            byte[] chunk = bitmap.getNinePatchChunk();
            // The drawable stays null unless the decoded bitmap carries a valid nine-patch chunk.
            if (NinePatch.isNinePatchChunk(chunk)) {
                drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * The nine-patch asset at path, drawn at the scale that makes its height the given height (its
     * corners scale with it); null like getNineDrawable.
     */
    public static Drawable getNineDrawableForMainStyleButton(Context ctx, String path, int height) {
        try (InputStream in = ctx.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            byte[] chunk = bitmap.getNinePatchChunk();
            if (!NinePatch.isNinePatchChunk(chunk)) {
                return null;
            }
            int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
            // Setting the bitmap's density makes it draw at height px. For example, at 320 dpi
            // with a 60 px tall image and a height of 120, the density becomes 160, and 60*320/160
            // gives 120 px. The two Math.max calls keep both the divisor and the density at least
            // 1 when the height is zero.
            bitmap.setDensity(Math.max(1, dpi * bitmap.getHeight() / Math.max(1, height)));
            return new NinePatchDrawable(ctx.getResources(), bitmap, chunk, new Rect(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
