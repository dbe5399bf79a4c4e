package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (ad attribution; not served here): it records what it is given,
 * in {@link #calls}, and prints it. Nothing is sent anywhere.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public final List<String> calls = new ArrayList<>();

    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The real SDK's init also takes a dev key and a conversion listener; this stub takes only the
     * context and records its package name.
     */
    public void init(Context context) {
        record("init " + context.getPackageName());
    }

    public void start(Context context) {
        started = true;
        record("start");
    }

    public void stop(boolean shouldStop, Context context) {
        started = !shouldStop;
        record("stop " + shouldStop);
    }

    public void setDebugLog(boolean debug) {
        record("debug log " + debug);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        record("event " + eventName + " " + values + (started ? "" : " (not started)"));
    }

    public void updateServerUninstallToken(Context context, String token) {
        record("uninstall token " + token);
    }

    private void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("[appsflyer] " + call);
    }
}
