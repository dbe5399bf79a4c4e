package cn.sharesdk.twitter;

/**
 * Stand-in for ShareSDK's Twitter platform: its name, by which ShareSDK gives the platform.
 */
public class Twitter {
    public static final String NAME = "Twitter";
}
