/*
 * Hosts a TwoButtonDialogView inside an AlertDialog. The constructor builds the view at once and
 * adapts the view's button callbacks to this class's own OnClickListener. Each left or right click
 * is forwarded only when a listener was given, so a null listener leaves both buttons inert at
 * this level. onCreate sets the view as content and then lets WindowUtils adjust the window. The
 * cancel settings are left at AlertDialog's defaults.
 */
package com.torvinor.support.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;

public class TwoButtonDialog extends AlertDialog {


    private TwoButtonDialogView mLayout;

    public TwoButtonDialog(Context context, OnClickListener listener, String title, String tips, String leftLabel, String rightLabel) {
        super(context);
        init(context, listener, title,tips, leftLabel, rightLabel);
    }

    private void init(Context context, OnClickListener listener, String title, String tips, String leftLabel, String rightLabel) {
        mLayout = new TwoButtonDialogView(context, title, tips, leftLabel, rightLabel);
        // The adapter captures the listener given to the constructor. The null check runs on every
        // click, not once at setup.
        mLayout.setOnClickListener(new TwoButtonDialogView.OnClickListener() {

            @Override
            public void onLeftButtonClick() {
                if(listener != null) {
                    listener.onLeftButtonClick();
                }
            }

            @Override
            public void onRightButtonClick() {
                if(listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        setContentView(mLayout);
        WindowUtils.INSTANCE.onWindowCreate(window);
    }

    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    /**
     * One callback per button, matching the view's left and right click events one to one.
     */
    public interface OnClickListener {
        void onLeftButtonClick();
        void onRightButtonClick();
    }
}
