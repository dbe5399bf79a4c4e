package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK's WeChat Moments platform: its name, by which ShareSDK gives the platform.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
