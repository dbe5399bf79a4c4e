/*
 * Receives WeChat callbacks through ShareSDK's WechatHandlerActivity. For a message request it
 * logs any mini-program extra message and then starts this app's launcher intent. For a
 * show-message request carrying a WXAppExtendObject, it toasts that object's extInfo.
 */
package com.torvinor.module.share.wxapi;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            if (msg.wxminiprogram_ext_msg != null) {
                Log.e("WWW", " WXEntryActivity onGetMessageFromWXReq ===> " + msg.wxminiprogram_ext_msg);
            }

        }
        if (msg != null) {
            // The launch intent of this package's own launcher activity brings the host app to the
            // front.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // 从微信发回来的消息
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            Toast.makeText(this, ((WXAppExtendObject) msg.mediaObject).extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
