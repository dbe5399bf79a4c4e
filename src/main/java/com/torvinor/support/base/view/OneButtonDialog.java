/*
 * Shows a OneButtonDialogView inside an AlertDialog. Either constructor builds the view at once
 * through its matching init, so mLayout already exists when onCreate sets it as the content. Both
 * listener types are handed to the view unchanged. onCreate then lets WindowUtils adjust the
 * window. Touches outside the dialog do not dismiss it, but the Back key can still cancel it.
 */
package com.torvinor.support.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;

public class OneButtonDialog extends AlertDialog {
    private OneButtonDialogView mLayout;

    public OneButtonDialog(Context context, OneButtonDialogView.OnClickListener listener, String tips, String btnText) {
        super(context);
        init(context, listener, tips, btnText);
    }

    public OneButtonDialog(Context context, OneButtonDialogView.OnClickListener listener, OneButtonDialogView.OnTitleClickListener titleListener, String left, String right, String tips, String btnText) {
        super(context);
        init(context, listener, titleListener, left, right, tips, btnText);
    }

    private void init(Context context, OneButtonDialogView.OnClickListener listener, String tips, String btnText) {
        mLayout = new OneButtonDialogView(context, listener, tips, btnText);
    }

    private void init(Context context, OneButtonDialogView.OnClickListener listener, OneButtonDialogView.OnTitleClickListener titleClickListener, String left, String right, String tips, String btnText) {
        mLayout = new OneButtonDialogView(context, listener, titleClickListener, left, right, tips, btnText);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The view must be set as content before WindowUtils receives the window, since it is
        // built in the constructor but attached only here.
        setContentView(mLayout);
        WindowUtils.INSTANCE.onWindowCreate(window);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

}
