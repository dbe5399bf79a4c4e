package cn.sharesdk.facebookmessenger;

/**
 * Stand-in for ShareSDK's Facebook Messenger platform: its name, by which ShareSDK gives the platform.
 */
public class FacebookMessenger {
    public static final String NAME = "FacebookMessenger";
}
