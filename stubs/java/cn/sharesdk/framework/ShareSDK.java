package cn.sharesdk.framework;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ShareSDK's entry (the share SDK is not served). It keeps the platforms' dev infos
 * that the app sets and gives a platform for each configured name; a platform's app is the
 * package of this table.
 */
public class ShareSDK {
    private static final Map<String, String> PACKAGES = new HashMap<>();
    private static final Map<String, HashMap<String, Object>> devInfos = new HashMap<>();

    static {
        PACKAGES.put(cn.sharesdk.sina.weibo.SinaWeibo.NAME, "com.sina.weibo");
        PACKAGES.put(cn.sharesdk.tencent.qq.QQ.NAME, "com.tencent.mobileqq");
        PACKAGES.put(cn.sharesdk.tencent.qzone.QZone.NAME, "com.tencent.mobileqq");
        PACKAGES.put(cn.sharesdk.wechat.friends.Wechat.NAME, "com.tencent.mm");
        PACKAGES.put(cn.sharesdk.wechat.moments.WechatMoments.NAME, "com.tencent.mm");
        PACKAGES.put(cn.sharesdk.twitter.Twitter.NAME, "com.twitter.android");
        PACKAGES.put(cn.sharesdk.kakao.story.KakaoStory.NAME, "com.kakao.story");
        PACKAGES.put(cn.sharesdk.facebook.Facebook.NAME, "com.facebook.katana");
        PACKAGES.put(cn.sharesdk.instagram.Instagram.NAME, "com.instagram.android");
        PACKAGES.put(cn.sharesdk.whatsapp.WhatsApp.NAME, "com.whatsapp");
        PACKAGES.put(cn.sharesdk.facebookmessenger.FacebookMessenger.NAME, "com.facebook.orca");
    }

    public static void setPlatformDevInfos(List<HashMap<String, Object>> infos) {
        devInfos.clear();
        for (HashMap<String, Object> info : infos) {
            devInfos.put(String.valueOf(info.get("platformName")), info);
        }
    }

    /** The platform of that name; null when the app configured none or disabled it. */
    public static Platform getPlatform(String name) {
        HashMap<String, Object> info = devInfos.get(name);
        if (info == null || !"true".equals(String.valueOf(info.get("Enable")))) {
            return null;
        }
        return new Platform(MobSDK.getContext(), name, PACKAGES.get(name));
    }
}
