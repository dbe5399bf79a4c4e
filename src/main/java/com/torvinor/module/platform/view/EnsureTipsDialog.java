/*
 * Shows an EnsureTipsLayout inside an AlertDialog. The constructors pass tips, button text and an
 * optional title into the layout, and the setters forward listeners and the closeable flag to it.
 * onCreate installs the layout as content, wraps the close action so it also dismisses, and sizes
 * the window to 560 design units wide. Each method checks the static RuntimeDirector with its own
 * index first and skips its body when redirected.
 */
package com.torvinor.module.platform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.sdk.webview.common.utils.ScreenUtils;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class EnsureTipsDialog extends AlertDialog {

    // Hotfix redirection hook, assigned by the patch runtime
    public static RuntimeDirector m__m;
    public EnsureTipsLayout mLayout;
    /**
     * Kept so that the close wrapper installed in onCreate can call it; once onCreate runs, that
     * wrapper replaces the listener this class passed to the layout.
     */
    private View.OnClickListener mCloseListener;

    public EnsureTipsDialog(Context context, String tips, String buttonText) {
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(tips);
        mLayout.setButtonText(buttonText);
    }

    public EnsureTipsDialog(Context context, String tips, String buttonText, String msgTitle){
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(tips);
        mLayout.setTitle(msgTitle);
        mLayout.setButtonText(buttonText);
    }

    /**
     * Forwards to the layout's confirm button; no dismiss is added here.
     */
    public void setEnsureListener(View.OnClickListener listener){
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, listener);
            return;
        }
        mLayout.setClickListener(listener);
    }


    public void setCloseListener(View.OnClickListener listener){
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, listener);
            return;
        }
        mCloseListener = listener;
        mLayout.setCloseListener(listener);
    }

    /**
     * Forwarded to the layout unchanged.
     */
    public void setCloseable(boolean closeable) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, closeable);
            return;
        }
        mLayout.setCloseable(closeable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        // onCreate runs on first show, after the setters: the close button tells the listener
        // given through setCloseListener, then dismisses the dialog.
        mLayout.setCloseListener(new View.OnClickListener(){
            public static RuntimeDirector m__m;

            @Override
            public void onClick(View v) {
                RuntimeDirector director = m__m;
                if (director != null && director.isRedirect(0)) {
                    director.invocationDispatch(0, this, v);
                    return;
                }
                if (mCloseListener != null) {
                    mCloseListener.onClick(v);
                }
                dismiss();
            }
        });
        // Window setup comes after setContentView; the 560 width matches the AlertLayout card
        // width.
        Window window = getWindow();
        WindowUtils.INSTANCE.onWindowCreate(window);
        window.setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Converts a design-unit size to pixels for the current screen through ScreenUtils.
     */
    private int getPx(int size){
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(4)) {
            return (Integer) director.invocationDispatch(4, this, size);
        }
        return ScreenUtils.getDesignPx(getContext(), size);
    }
}
