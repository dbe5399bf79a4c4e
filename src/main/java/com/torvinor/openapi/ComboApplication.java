/*
 * Keeps the application context and the activity most recently created or resumed in static
 * fields, then starts the combo framework. A registered lifecycle tracker updates the current
 * activity and gives SDKConfig the first activity created while SDKConfig holds none. It also
 * forwards every start and stop to LifecycleObservable. On destroy it clears either reference only
 * if that reference still points at the destroyed activity.
 */
package com.torvinor.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.landaren.combo.framework.ComboFramework;
import com.landaren.combo.framework.LifecycleObservable;
import com.torvinor.framework.base.SDKConfig;

/**
 * The application class of the SDK: keeps the context and the top activity, and starts the
 * combo framework.
 */
public class ComboApplication extends Application {

    public static Context context;

    private static Activity currentActivity;

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before the tracker and the framework start, so getContext already
        // returns this application to code that they run.
        context = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());
        ComboFramework.INSTANCE.start(this);
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
            // Only an activity created while SDKConfig holds none is stored. A later activity
            // takes its place only after the held one is destroyed and cleared.
            if (SDKConfig.getInstance().getActivity() == null) {
                SDKConfig.getInstance().setActivity(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LifecycleObservable.INSTANCE.onActivityStarted();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LifecycleObservable.INSTANCE.onActivityStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // A newer activity may already be current, and comparing first keeps that activity
            // from being cleared.
            if (currentActivity == activity) {
                currentActivity = null;
            }
            if (SDKConfig.getInstance().getActivity() == activity) {
                SDKConfig.getInstance().setActivity(null);
            }
        }
    }
}
