package cn.sharesdk.instagram;

/**
 * Stand-in for ShareSDK's Instagram platform: its name, by which ShareSDK gives the platform.
 */
public class Instagram {
    public static final String NAME = "Instagram";
}
