/*
 * Handles requests that WeChat sends to the app through the ShareSDK WechatHandlerActivity
 * callbacks. A non-null request message opens this app's own launch activity. A show-message
 * request whose media object is a WXAppExtendObject shows that object's extInfo in a short toast.
 */
package com.landaRen.Yuanshen.wxapi;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    /**
     * 处理微信发来的 app message 请求，收到消息后打开本应用
     */

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // The mini-program extra message is only logged; it does not change what happens next.
        if (msg != null && msg.wxminiprogram_ext_msg != null) {
            Log.e("WWW", " WXEntryActivity onGetMessageFromWXReq ===> " + msg.wxminiprogram_ext_msg);
        }
        if (msg != null) {
            // The launch intent is looked up for this app's own package, so the request reopens
            // this app at its normal entry activity.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(launchIntent);
        }
    }

    /**
     * 处理微信发来的消息，以 Toast 显示其中的应用扩展信息
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject appExtendObject = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, appExtendObject.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
