package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's Sina Weibo platform: its name, by which ShareSDK gives the platform.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
