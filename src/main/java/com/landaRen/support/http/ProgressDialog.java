/*
 * Shows a non-cancelable loading popup whose content is a LoadingLayout, in a transparent,
 * undimmed, centered window in immersive mode. Text given to setLoadingText before the dialog is
 * created is kept in a field and applied in onCreate; later calls update the layout directly.
 */
package com.landaRen.support.http;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;
import com.landaRen.support.view.LoadingLayout;

/**
 * 替换官方ProgressDialog
 */

public class ProgressDialog extends AlertDialog {

    private LoadingLayout mLoadingLayout;
    /**
     * Pending text, kept so a call made before onCreate is not lost.
     */
    private String text;

    public ProgressDialog (Context context) {
        super(context);
    }

    @Override protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("ProgressDialog onCreate");
        mLoadingLayout = new LoadingLayout(getContext());
        setContentView(mLoadingLayout);
        setCancelable(false);
        if (getWindow() == null) {return;}
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setDimAmount(0f);
        // Width is 400 design pixels converted by ScreenUtils; height follows the content.
        getWindow().setLayout(ScreenUtils.getDesignPx(getContext(), 400f), WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        // Hides the status and navigation bars; sticky immersive mode lets them reappear only
        // briefly after a swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                        | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        mLoadingLayout.setText(text);
    }

    public void setLoadingText (String text) {
        this.text = text;
        if (mLoadingLayout != null) {
            mLoadingLayout.setText(text);
        }
    }

}
