package com.bilibili.bplus.followingshare;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Bilibili share SDK's entry (not served). The Bilibili app is present when its
 * package is installed; the share itself runs in ShareTransFormActivity, which answers through
 * the listener kept here.
 */
public class BiliDynamicShare {
    static final String PACKAGE = "tv.danmaku.bili";

    private static final BiliDynamicShare INSTANCE = new BiliDynamicShare();

    private DynamicShareListener shareCallBack;

    public static BiliDynamicShare getInstance() {
        return INSTANCE;
    }

    public static boolean hasSupportShareApp(Activity activity) {
        return installed(activity);
    }

    /** The sharing app's name. */
    public static String getApplicationName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    static boolean installed(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    DynamicShareListener shareCallBack() {
        return shareCallBack;
    }
}
