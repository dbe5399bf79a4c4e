package com.mob;

import android.content.Context;

/**
 * Stand-in for the Mob SDK's entry (the share SDK's base, not served): keeps the app's context
 * for the share SDK, and takes the user's privacy grant.
 */
public class MobSDK {
    private static Context context;

    public static void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext();
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /** The context given at init, for the share SDK's platforms. */
    public static Context getContext() {
        return context;
    }
}
