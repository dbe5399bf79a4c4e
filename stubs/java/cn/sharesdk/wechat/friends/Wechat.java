package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's WeChat (friends) platform: its name, by which ShareSDK gives the platform.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
