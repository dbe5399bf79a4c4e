package cn.sharesdk.facebook;

/**
 * Stand-in for ShareSDK's Facebook platform: its name, by which ShareSDK gives the platform.
 */
public class Facebook {
    public static final String NAME = "Facebook";
}
