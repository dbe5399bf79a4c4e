package cn.sharesdk.whatsapp;

/**
 * Stand-in for ShareSDK's WhatsApp platform: its name, by which ShareSDK gives the platform.
 */
public class WhatsApp {
    public static final String NAME = "WhatsApp";
}
