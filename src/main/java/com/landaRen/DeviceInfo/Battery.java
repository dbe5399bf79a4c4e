/*
 * Caches battery readings from the sticky battery-changed broadcast and a receiver that keeps them
 * current. The class sets itself up lazily from Device's context on the first getter. It also
 * estimates CPU drain by weighting each core's cpufreq time_in_state with the per-frequency
 * currents from PowerProfileData. getPower and getPowerCurrent only request a sample, which the
 * poller's next accumulateInterval call takes, so they return the estimate from the previous pair
 * of samples.
 */
package com.landaRen.DeviceInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.File;
import java.util.Scanner;

public class Battery {
    private static int     status;
    private static int     scale;
    private static int     level;
    private static int     temperature;
    private static int     voltage;
    private static String  technology;
    private static BatteryManager batteryManager;

    /**
     * Set by the power getters and cleared by accumulateInterval once it has taken a sample.
     */
    private static Boolean pendingSample = false;
    /**
     * Milliseconds since the last sample, summed over every poller tick, including ticks with no
     * pending request.
     */
    private static int elapsedMs = 0;
    private static int powerEstimate = 0;
    /**
     * Last value of getCpuPowerTotal; zero means no baseline has been taken yet.
     */
    private static double lastCpuTime = 0;

    private static void updateStatus() {
    }

    public static void initialize(Context context) {
        // A non-null manager marks setup as done, so later calls and ensureInitialized return at
        // once.
        if (batteryManager != null)
            return;

        if (context != null) {
            try {
                batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);

                // get initial state
                BatteryReceiver receiver = new BatteryReceiver();
                // Registering for this sticky action returns the latest broadcast at once, which
                // seeds the fields; the receiver then overwrites them on each change.
                Intent intent = context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // Status constants start at 1 for unknown, so subtracting one maps unknown to 0.
                status      = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) - 1;
                // Scale and technology are read only here; the receiver leaves them unchanged.
                scale       = intent.getIntExtra(BatteryManager.EXTRA_SCALE,         0);
                level       = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,         0);
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,   0);
                voltage     = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,       0);
                technology  = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                updateStatus();

                // get battery capacity
                PowerProfileData.load(context);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void ensureInitialized() {
        // If Device has no context yet, initialize does nothing and the next getter tries again.
        if (batteryManager == null)
            initialize(Device.getContext());
    }

    public static int getCapacity() {
        ensureInitialized();
        return PowerProfileData.getBatteryCapacity();
    }

    public static double getCpuPowerTotal() {
        ensureInitialized();
        // sum of active current * time spent at each frequency, over all cores
        double current = 0;
        int cpuCount = CpuInfo.getCpuCount();
        // The result is a running total since the counters started, not a rate; accumulateInterval
        // takes the difference of two calls.
        for (int i = 0; i < cpuCount; ++i) {
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/stats/time_in_state";
            try {
                File timeInState = new File(path);
                if (timeInState.exists() && timeInState.canRead()) {
                    Scanner scanner = new Scanner(timeInState);
                    try {
                        while (scanner.hasNext()) {
                            // Each entry is a frequency and the time spent at it; a frequency
                            // between profile steps gets the current of the next higher step.
                            int khz = scanner.nextInt();
                            long timeUnit = scanner.nextLong();
                            int activeCurrent = PowerProfileData.getCpuActiveCurrent(khz);
                            current += activeCurrent * timeUnit;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        scanner.close();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Scaled down by 3600000; accumulateInterval multiplies a difference by 1000 * 3600 again
        // when it turns it into a rate.
        return current / 3600000;
    }

    public static int getCoreCurrent(int index) {
        ensureInitialized();
        // Returns CpuInfo's cached frequency and marks it for re-reading, so the value lags by one
        // poller refresh.
        int freq = CpuInfo.getCurFreq(index);
        return PowerProfileData.getCpuActiveCurrent(freq);
    }

    public static long getCpuTimeInStateTotal() {
        long time = 0;
        ensureInitialized();
        int cpuCount = CpuInfo.getCpuCount();
        for (int i = 0; i < cpuCount; ++i) {
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/stats/time_in_state";
            try {
                File timeInState = new File(path);
                if (timeInState.exists() && timeInState.canRead()) {
                    Scanner scanner = new Scanner(timeInState);
                    try {
                        while (scanner.hasNext()) {
                            // Skips the frequency column and sums only the times, giving total
                            // time across all cores and frequencies; CpuInfo uses this when
                            // /proc/stat can't be read.
                            scanner.next();
                            long timeUnit = scanner.nextLong();
                            time += timeUnit;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        scanner.close();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    public static void accumulateInterval(int deltaTimeMs) {
        // Does nothing until a battery getter has set the class up; this method never does so
        // itself.
        if (batteryManager == null)
            return;

        elapsedMs += deltaTimeMs;

        if (!pendingSample)
            return;

        double cpuPower = getCpuPowerTotal();
        // The first sample only records a baseline. Example: a rise of 0.5 over 2000 ms gives 0.5
        // * 1000 * 3600 / 2000 = 900.
        if (lastCpuTime > 0) {
            double power = cpuPower - lastCpuTime;
            powerEstimate = (int)(power * 1000 * 3600 / elapsedMs);
        }
        lastCpuTime = cpuPower;
        pendingSample = false;
        elapsedMs = 0;
    }

    public static int getCurrentNow() {
        ensureInitialized();
        return FileUtil.readInt("/sys/class/power_supply/battery/current_now");
    }

    public static int getLevel() {
        ensureInitialized();
        return level;
    }

    public static int getMaxLevel() {
        ensureInitialized();
        return scale;
    }

    public static int getPower() {
        ensureInitialized();
        pendingSample = true;
        // Scales the estimate by voltage: 900 at a voltage reading of 3800 gives 900 * 3800 / 1000
        // = 3420.
        return powerEstimate * getVoltage() / 1000;
    }

    public static int getPowerCurrent() {
        ensureInitialized();
        pendingSample = true;
        return powerEstimate;
    }

    public static int getStatus() {
        ensureInitialized();
        return status;
    }

    public static String getTechnology() {
        ensureInitialized();
        return technology;
    }

    public static int getTemperature() {
        ensureInitialized();
        return temperature;
    }

    public static int getVoltage() {
        ensureInitialized();
        int voltageNow = FileUtil.readInt("/sys/class/power_supply/battery/voltage_now");
        // voltage_now is divided by 1000; a non-positive reading falls back to the value cached
        // from the last broadcast.
        if (voltageNow > 0)
            return voltageNow / 1000;
        return voltage;
    }

    public static class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Runs on each battery-changed broadcast; an exception is printed and leaves the
                // fields already assigned in place.
                status      = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) - 1;
                level       = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,         0);
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,   0);
                voltage     = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,       0);
                updateStatus();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
