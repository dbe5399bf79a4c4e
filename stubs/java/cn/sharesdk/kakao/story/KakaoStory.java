package cn.sharesdk.kakao.story;

/**
 * Stand-in for ShareSDK's KakaoStory platform: its name, by which ShareSDK gives the platform.
 */
public class KakaoStory {
    public static final String NAME = "KakaoStory";
}
