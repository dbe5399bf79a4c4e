package com.torvinor.framework.base;

import android.app.Activity;

/**
 * Holds the game's activity, the one the SDK shows its screens over.
 */
public class SDKConfig {

    public static SDKConfig instance = new SDKConfig();

    /**
     * Null until the first activity is created, and again once that activity is destroyed.
     */
    private Activity activity;

    public static SDKConfig getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
