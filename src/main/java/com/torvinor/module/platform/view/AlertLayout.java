/*
 * Builds a centered alert card in code: a vertical panel holding an optional close button, a
 * notice text, a confirm button and an optional "don't show again" checkbox row. Texts, visibility
 * flags and tap actions come from the element manager of the "Common.Alert" interface event,
 * looked up by keys such as "Common.Alert.ConfirmButton". Taps on the confirm, close and checkbox
 * views call that element's invocation with a JSON object. The game resource map can override
 * colors, and an asset nine-patch or a white RoundCorner forms the background. Every method first
 * asks the static RuntimeDirector whether its index is redirected and, if so, hands the call over
 * and skips its own body.
 */
package com.torvinor.module.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.module.platform.data.SDKData;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Text;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.sdk.webview.common.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.torvinor.support.config.EnvConfig;
import com.landaren.combo.font.ComboFontManager;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertLayout extends RelativeLayout {

    public static final int EXT_AREA = 10;
    // Hotfix redirection hook, assigned by the patch runtime
    public static RuntimeDirector m__m;
    /**
     * Created only when the checkbox element is visible; its selected state is the value reported
     * as "checked".
     */
    public ImageView mNoMoreTipCheckBox;
    public TextView mTipsText;
    /**
     * Tap target of the close button; it stays null when the close element is hidden, which is why
     * setCloseListener checks it.
     */
    public RelativeLayout delete;
    public MainStyleButton enterGame;
    /**
     * Overwritten in init from the close element's visibility; setting it later changes only this
     * field, not views already built.
     */
    public Boolean mCloseBtnVisable = true;

    public AlertLayout(Context context) {
        super(context);
        init();
    }

    /**
     * A view holds one click listener, so this replaces the one init set and the ConfirmButton
     * invocation no longer runs on tap.
     */
    public void setClickListener(OnClickListener click) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, click);
            return;
        }
        enterGame.setOnClickListener(click);
    }

    /**
     * Replaces the listener from createDeleteView, so the CloseButton invocation no longer runs on
     * tap.
     */
    public void setCloseListener(OnClickListener click) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, click);
            return;
        }
        if (delete != null) {
            delete.setOnClickListener(click);
        }
    }

    /**
     * Null or empty text leaves the notice text that init loaded from the element.
     */
    public void setTipsText(String text) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, text);
            return;
        }
        if (!TextUtils.isEmpty(text) && mTipsText != null) {
            mTipsText.setText(text);
        }
    }

    /**
     * Null or empty text keeps the ConfirmButton element's text set in init.
     */
    public void setButtonText(String text) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, text);
            return;
        }
        if (!TextUtils.isEmpty(text) && enterGame != null) {
            enterGame.setText(text);
        }
    }

    public void setCloseBtnVisable(Boolean visable) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, visable);
            return;
        }
        mCloseBtnVisable = visable;
    }

    private void init() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }
        LinearLayout bg = new LinearLayout(getContext());

        bg.setOrientation(LinearLayout.VERTICAL);
        // Top padding is 0 here because the 64-unit close row supplies the top space; without that
        // row, the padding at the else branch uses 64 instead, so the notice sits at the same
        // height either way.
        bg.setPadding(getPx(30), 0, getPx(10), getPx(40));
        // The card is 560 design units wide, the same width EnsureTipsDialog gives its window.
        LayoutParams bgParams = new LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT);
        bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Drawable bgDrawable = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg_two.9.png");
        // Fallback when the nine-patch cannot be loaded: a white RoundCorner built with 4 design
        // units.
        if (bgDrawable == null) {
            bg.setBackgroundDrawable(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4f)));
        } else {
            bg.setBackgroundDrawable(bgDrawable);
        }
        bg.setLayoutParams(bgParams);
        // Visibility is read once here, and the layout is decided from it now.
        mCloseBtnVisable = getVisable("Common.Alert.CloseButton");
        if (mCloseBtnVisable) {
            bg.addView(createDeleteView());
        } else {
            bg.setPadding(getPx(30), getPx(64), getPx(10), getPx(40));
        }
        // Children stack vertically in the order they are added: close row, notice, confirm
        // button, checkbox row.
        bg.addView(createTextView());
        enterGame = new MainStyleButton(getContext());
        // A positive height of 78 design units makes MainStyleButton.setLayoutParams pick the
        // background sized to that height.
        LinearLayout.LayoutParams enterGameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78f));
        enterGameParams.topMargin = ScreenUtils.getDesignPx(getContext(), 40f);
        // With the card's padding of 30 left and 10 right, this 20 margin leaves 30 units on both
        // sides of the button.
        enterGameParams.rightMargin = getPx(20);
        enterGame.setLayoutParams(enterGameParams);
        enterGame.setText(getText("Common.Alert.ConfirmButton"));
        enterGame.setOnClickListener(new OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v);
                    return;
                }
                // Default confirm action: the element's invocation with an empty JSON object and a
                // null callback.
                getInvocation("Common.Alert.ConfirmButton").invoke(new JSONObject(), null);
            }
        });
        bg.addView(enterGame);
        // Must run after setLayoutParams, because MainStyleButton.setLayoutParams sets its own
        // background and would overwrite this selector.
        if (isBh3()) {
            Drawable normal = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two.9.png");
            Drawable pressed = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two_pressed.9.png");
            enterGame.setBackgroundDrawable(DrawableUtils.newSelector(normal, pressed));
        }
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        if (!TextUtils.isEmpty(gameResource.get("mainStyleBtnColor"))) {
            // StringUtils.str2Hex parses the resource string; the cast gives the int color that
            // setTextColor takes.
            enterGame.setTextColor(((int) StringUtils.str2Hex(gameResource.get("mainStyleBtnColor"))));
        }
        if (getElementsManager().getElement("Common.Alert.CheckBox").getVisible()) {
            bg.addView(initCheckBox());
        }
        addView(bg);
        // Runs last, passing this root after every child has been added; on a failure the
        // exception message is logged and the default font stays.
        String fontPath = ComboFontManager.getFontEntirePath(getContext());
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                Typeface font = ComboFontManager.createTypeface(getContext());
                Tools.applyFont(this, fontPath, font);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    /**
     * Returns a full-width row whose only child is the close target aligned to its right edge.
     */
    private RelativeLayout createDeleteView() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(6)) {
            return (RelativeLayout) director.invocationDispatch(6, this, ArrayHelper.EMPTY);
        }
        RelativeLayout rl = new RelativeLayout(getContext());
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(rlParams);
        delete = new RelativeLayout(getContext());
        // Fully transparent white
        delete.setBackgroundColor(0x00FFFFFF);
        // The 64x64 tap area is larger than the 24x24 icon centered inside it.
        LayoutParams deleteParams = new LayoutParams(getPx(64), getPx(64));

        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delete.setOnClickListener(new OnClickListener() {
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View view) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, view);
                    return;
                }
                // Default close action: the element's invocation with an empty JSON object and a
                // null callback.
                getInvocation("Common.Alert.CloseButton").invoke(new JSONObject(), null);
            }
        });
        delete.setLayoutParams(deleteParams);
        ImageView img = new ImageView(getContext());
        // The gray icon is used when isBh3 matches; otherwise the plain close icon.
        if (isBh3()) {
            img.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/common/close_gray.png", getPx(24), getPx(24)));
        } else {
            img.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/common/close.png", getPx(24), getPx(24)));
        }
        LayoutParams closeParam = new LayoutParams(getPx(24), getPx(24));
        closeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setLayoutParams(closeParam);
        delete.addView(img);
        rl.addView(delete);
        return rl;
    }

    /**
     * Builds the notice text and stores it in mTipsText for setTipsText.
     */
    private TextView createTextView() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(7)) {
            return (TextView) director.invocationDispatch(7, this, ArrayHelper.EMPTY);
        }
        mTipsText = new TextView(getContext());
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With card padding of 30 left and 10 right, margins of 45 and 65 put 75 units on both
        // sides, so the centered text sits at the card's center.
        tipsParams.leftMargin = getPx(45);
        tipsParams.rightMargin = getPx(65);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(tipsParams);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        mTipsText.setText(getText("Common.Alert.Notice"));
        // The default dark gray applies unless the resource map has a notice color key.
        mTipsText.setTextColor(0xFF333333);
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        if (gameResource.containsKey("all_noticeColor")) {
            mTipsText.setTextColor(((int) StringUtils.str2Hex(gameResource.get("all_noticeColor"))));
        }

        return mTipsText;
    }

    /**
     * Builds a centered row with the toggle image and its label; it is called only when the
     * checkbox element is visible.
     */
    private ViewGroup initCheckBox() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(8)) {
            return (ViewGroup) director.invocationDispatch(8, this, ArrayHelper.EMPTY);
        }
        LinearLayout.LayoutParams bottomRowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout bottomRow = new LinearLayout(getContext());
        {
            bottomRowParams.topMargin = ScreenUtils.getDesignPx(getContext(), 15f);
            // As with the confirm button, 20 plus the card's 10 right padding matches the 30 on
            // the left.
            bottomRowParams.rightMargin = getPx(20);
            bottomRow.setOrientation(LinearLayout.HORIZONTAL);
            bottomRow.setGravity(Gravity.CENTER);
            bottomRow.setLayoutParams(bottomRowParams);
        }
        {
            mNoMoreTipCheckBox = new ImageView(getContext());
            LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(getPx(40), getPx(50));
            // The 40x50 box minus padding of 6+6 and 13+13 leaves 28x24 for the 24x24 icon.
            mNoMoreTipCheckBox.setPadding(getPx(6), getPx(13), getPx(6), getPx(13));
            mNoMoreTipCheckBox.setLayoutParams(checkBoxParams);
            checkBoxParams.gravity = Gravity.CENTER_VERTICAL;
            Drawable unSelectDrawable = DrawableUtils.getDrawable(getContext(), "sdk/image/common/unselected.png", getPx(24), getPx(24));
            Drawable selectedDrawable = DrawableUtils.getDrawable(getContext(), "sdk/image/common/selected.png", getPx(24), getPx(24));
            // A selected-state drawable, so setSelected alone swaps between the two images.
            Drawable boxDrawable = DrawableUtils.newSelectedDrawable(unSelectDrawable, selectedDrawable);
            mNoMoreTipCheckBox.setImageDrawable(boxDrawable);
            mNoMoreTipCheckBox.setOnClickListener(new OnClickListener() {
                public static RuntimeDirector m__m;

                @Override
                public void onClick(View v) {
                    RuntimeDirector director = m__m;
                    if (director != null && director.isRedirect(0)) {
                        director.invocationDispatch(0, this, v);
                        return;
                    }
                    // Flips the state first, then reports the new value as {"checked": true or
                    // false} to the element's invocation.
                    mNoMoreTipCheckBox.setSelected(!mNoMoreTipCheckBox.isSelected());
                    try {
                        JSONObject json = new JSONObject();
                        json.put("checked", mNoMoreTipCheckBox.isSelected());
                        getInvocation("Common.Alert.CheckBox").invoke(json, null);
                    } catch (JSONException ignore) {
                    }
                }
            });
            bottomRow.addView(mNoMoreTipCheckBox);
        }

        // The start state comes from the element; setSelected does not fire the click listener, so
        // nothing is reported while building.
        boolean selected = getElementsManager().getElement("Common.Alert.CheckBox").isChecked();
        mNoMoreTipCheckBox.setSelected(selected);

        TextView textView = new TextView(getContext());
        textView.setTextColor(0xFF333333);
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        if (gameResource.containsKey("all_checkboxColor")) {
            textView.setTextColor(((int) StringUtils.str2Hex(gameResource.get("all_checkboxColor"))));
        }
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setPadding(0, getPx(8), 0, getPx(8));
        textView.setLayoutParams(textViewParams);
        textView.setText(getElementsManager().getElement("Common.Alert.CheckBox").getText());

        bottomRow.addView(textView);
        return bottomRow;
    }

    /**
     * Converts a design-unit size to pixels for the current screen through ScreenUtils.
     */
    private int getPx(int size) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(9)) {
            return (Integer) director.invocationDispatch(9, this, size);
        }
        return ScreenUtils.getDesignPx(getContext(), size);
    }

    /**
     * Looked up anew on each call; getText, getVisable and getInvocation all read their element
     * through it.
     */
    public IElementsManager getElementsManager() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(10)) {
            return (IElementsManager) director.invocationDispatch(10, this, ArrayHelper.EMPTY);
        }
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Alert").elementsManager();
    }

    public String getText(String key) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(11)) {
            return (String) director.invocationDispatch(11, this, key);
        }
        return getElementsManager().getElement(key).getText();
    }

    public Boolean getVisable(String key) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(12)) {
            return (Boolean) director.invocationDispatch(12, this, key);
        }
        return getElementsManager().getElement(key).getVisible();
    }

    public Function2<JSONObject, INormalCallback, Unit> getInvocation(String key) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(13)) {
            return (Function2) director.invocationDispatch(13, this, key);
        }
        return getElementsManager().getElement(key).getInvocation();
    }

    /**
     * Returns false when there are no channel params; otherwise it returns true only when the game
     * biz equals the literal checked below.
     */
    private Boolean isBh3() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(14)) {
            return (Boolean) director.invocationDispatch(14, this, ArrayHelper.EMPTY);
        }
        EnvConfig cfg = SDKData.Companion.getInstance().getChannelParams();
        if (cfg == null)
            return false;
        return "bh3_cn".equals(cfg.getGameBiz());
    }
}
