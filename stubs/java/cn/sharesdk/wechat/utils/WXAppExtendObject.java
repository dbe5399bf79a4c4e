package cn.sharesdk.wechat.utils;

/**
 * Stand-in for WeChat's app-extend media object: the app's own info that WeChat hands back.
 */
public class WXAppExtendObject {
    public String extInfo;
}
