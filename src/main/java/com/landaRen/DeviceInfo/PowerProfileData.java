/*
 * Pulls CPU speed steps, the active current for each step and the battery capacity from the
 * platform's hidden PowerProfile class through reflection, and keeps them in static fields.
 * Battery.initialize calls load. getCpuActiveCurrent then maps a frequency to a step with
 * findSpeedIndex and returns that step's current. Capacity falls back to a reflective method call
 * when the map lacks it.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PowerProfileData {
    private static Double   batteryCapacity = 0.0;
    private static Double[] speeds;
    private static Double[] activeCurrents;
    private static HashMap<String, Object> profileMap;

    public static int getBatteryCapacity() {
        // Truncates the stored Double; null yields 0.
        return batteryCapacity != null ? batteryCapacity.intValue() : 0;
    }

    public static int getCpuActiveCurrent(int frequencyKhz) {
        if (activeCurrents == null)
            return 0;
        try {
            int freqIndex = PowerProfileData.findSpeedIndex(frequencyKhz);
            // Missing data or an index out of range yields 0 rather than an error.
            if (freqIndex < 0 || freqIndex >= activeCurrents.length)
                return 0;

            return activeCurrents[freqIndex].intValue();
        }
        catch (Exception e) {
            return 0;
        }
    }

    public static void load(Context context) {
        if (context == null)
            return;

        try {
            //com.android.internal.os.PowerProfile
            ClassLoader loader = context.getClassLoader();
            Class powerProfileClass = loader.loadClass("com.android.internal.os.PowerProfile");

            Constructor powerProfileConstructor = powerProfileClass.getConstructor(Context.class);
            Object powerProfile = powerProfileConstructor.newInstance(context);

            Field found = null;
            Field[] fields = powerProfileClass.getDeclaredFields();

            for (int i = 0; i < fields.length; ++i) {
                found = fields[i];
                if (found.getName() == "sPowerMap" || found.getName() == "sPowerArrayMap") {
                    found.setAccessible(true);
                    break;
                }
                found = null;
            }

            if (found != null) {
                // The field is static, so the argument passed to get is ignored.
                profileMap = ((HashMap<String, Object>)found.get(powerProfileClass));
                if (profileMap != null) {
                    speeds = (Double[])profileMap.get("cpu.speeds");
                    activeCurrents = (Double[])profileMap.get("cpu.active");
                    // batteryCapacity starts at 0.0, so only a map that lacks this key leaves it
                    // null and triggers the fallback below.
                    batteryCapacity = (Double)profileMap.get("battery.capacity");
                }
            }

            // Capacity comes from this path when no map holds it (since Android 8 the map found is
            // the array map). Speeds and activeCurrents are not read here.
            if (batteryCapacity == null) {
                Method getAveragePower       = powerProfileClass.getMethod("getAveragePower",       String.class);
                Method getBatteryCapacity    = powerProfileClass.getMethod("getBatteryCapacity");
                batteryCapacity = (Double)getBatteryCapacity.invoke(powerProfile);
            }
        } catch (Exception e) {
            // A failure leaves each field at whatever it held last; while activeCurrents is null,
            // getCpuActiveCurrent returns 0.
            e.printStackTrace();
        }
    }

    static int findSpeedIndex(int frequencyKhz) {
        if (speeds == null || speeds.length < 1)
            return -1;
        int i = 0;
        // Picks the first step at or above the frequency, clamped to the last: with speeds 300000,
        // 600000 and 1200000, 700000 gives 2, 100000 gives 0, and 2000000 stops at 3 and is
        // clamped to 2.
        while (i < speeds.length && frequencyKhz > speeds[i]) {
            ++i;
        }
        return Math.min(i, speeds.length - 1);
    }
}
