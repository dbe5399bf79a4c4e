package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for ShareSDK's base of the app's WeChat entry activity (WeChat is not on the device).
 * WeChat starts the entry with a request: "request" = "get" (WeChat asks the app for a message)
 * or "show" (WeChat asks the app to show one), the message's "wxminiprogram_ext_msg" and, for an
 * app-extend message, its "extInfo". The activity hands the message to the matching callback and
 * finishes.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = new WXMediaMessage();
        msg.wxminiprogram_ext_msg = intent.getStringExtra("wxminiprogram_ext_msg");
        if (intent.hasExtra("extInfo")) {
            WXAppExtendObject appExtend = new WXAppExtendObject();
            appExtend.extInfo = intent.getStringExtra("extInfo");
            msg.mediaObject = appExtend;
        }
        String request = intent.getStringExtra("request");
        if ("get".equals(request)) {
            onGetMessageFromWXReq(msg);
        } else if ("show".equals(request)) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
