package com.bilibili.bplus.followingshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Bilibili share SDK's activity that takes a dynamic share (content, images,
 * the app's client id and topic as extras): it hands them over to the Bilibili app (an
 * ACTION_SEND intent to its package) and answers through the SDK's listener, then finishes.
 */
public class ShareTransFormActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DynamicShareListener listener = BiliDynamicShare.getInstance().shareCallBack();
        if (!BiliDynamicShare.installed(this)) {
            if (listener != null) {
                listener.onShareFailed(-1, BiliDynamicShare.PACKAGE + " is not installed");
            }
        } else {
            Log.i("BiliDynamicShare", "dynamic share to " + BiliDynamicShare.PACKAGE);
            startActivity(new Intent(Intent.ACTION_SEND).setPackage(BiliDynamicShare.PACKAGE)
                    .putExtras(getIntent()));
            if (listener != null) {
                listener.onShareSuccess();
            }
        }
        finish();
    }
}
