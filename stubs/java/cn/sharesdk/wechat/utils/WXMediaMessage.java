package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the message WeChat hands to the app's entry activity.
 */
public class WXMediaMessage {
    public String wxminiprogram_ext_msg;
    public Object mediaObject;
}
