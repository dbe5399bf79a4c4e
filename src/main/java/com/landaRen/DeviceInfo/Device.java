/*
 * Static entry point for device metrics. Initialize records the context, process id and package
 * name, sets up the memory and CPU modules and starts a low-priority poller thread. The poller
 * refreshes the modules on a one-second tick, so most getters return values it cached rather than
 * reading the system themselves. The getters delegate one-to-one to the battery, CPU, GPU, memory,
 * network and storage classes. Battery sets itself up lazily through getContext on the first
 * battery getter.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;

public class Device {
    private final static class Poller implements Runnable {
        @Override
        public void run() {
            try {
                long tick = 0;
                while (true) {
                    // Sleeps before each refresh, so the first poller refresh comes a second after
                    // Initialize has already refreshed everything.
                    Thread.sleep(1000);

                    ++tick;
                    refreshFast(1000);
                    // The medium refresh runs on ticks 5, 10, 15 and so on; the slow refresh runs
                    // on ticks 9, 19, 29.
                    if (tick % 5 == 0)
                        refreshMedium(5000);
                    if (tick % 10 == 9)
                        refreshSlow(10000);

                    // 10000 is a multiple of both 5 and 10, so resetting to 0 keeps both cadences
                    // unbroken: the slow refresh at 9999 is followed by the next at tick 9, ten
                    // ticks later.
                    if (tick >= 10000)
                        tick = 0;
                }
            }
            catch (InterruptedException e) {
                // Interruption ends the loop and the thread; the next Initialize then starts a new
                // one because isAlive is false.
                e.printStackTrace();
            }
        }
    }

    private static Context appContext;
    private static Thread worker;
    private static int processId;
    private static String packageName;

    /**
     * May be called more than once; each call overwrites the stored context and rebuilds the
     * memory and CPU state.
     */
    public static void Initialize(Context context) {
        appContext = context;
        if (appContext != null) {
            try {
                // On failure or a null context, processId and packageName keep their previous
                // values, 0 and null at first.
                processId = android.os.Process.myPid();
                packageName = appContext.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs even when the context is null.
        MemoryInfo.initialize(appContext, processId);
        // Must come before the poller starts, because CpuInfo.refresh walks the core array that
        // this call fills.
        CpuInfo.initialize(appContext);

        try {
            // One poller thread serves every call to Initialize: a later call starts none while
            // the thread an earlier one started still runs.
            if (worker == null || !worker.isAlive()) {
                worker = new Thread(new Poller(), "DeviceInfo");
                worker.setPriority(Thread.MIN_PRIORITY);
                worker.start();
            }

            // Fills the caches on the calling thread so getters have values before the poller's
            // first tick.
            refreshFast(1000);
            refreshMedium(5000);
            refreshSlow(10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SetMemoryAppUseVmRss(boolean useVmRss) {
        MemoryInfo.setAppUseVmRss(useVmRss);
    }

    private static void refreshFast(int deltaTimeMs) {
        try {
            MemoryInfo.refreshFast(deltaTimeMs);
            CpuInfo.refresh(deltaTimeMs);
            NetworkInfo.refresh(deltaTimeMs);
            // Battery only counts time here, and it does nothing until a battery getter has set
            // Battery up.
            Battery.accumulateInterval(deltaTimeMs);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void refreshSlow(int deltaTimeMs) {
        try {
            MemoryInfo.refreshSlow(deltaTimeMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void refreshMedium(int deltaTimeMs) {
        try {
            MemoryInfo.refreshMedium(deltaTimeMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getBatteryCapacity() {
        return Battery.getCapacity();
    }

    public static int getBatteryCurrent() {
        return Battery.getCurrentNow();
    }

    public static int getBatteryLevel() {
        return Battery.getLevel();
    }

    public static int getBatteryMaxLevel() {
        return Battery.getMaxLevel();
    }

    public static int getBatteryPower() {
        // Requests a new sample and returns the estimate from the previous one.
        return Battery.getPower();
    }

    public static int getBatteryPowerCurrent() {
        return Battery.getPowerCurrent();
    }

    public static int getBatteryStatus() {
        return Battery.getStatus();
    }

    public static String getBatteryTechnolegy() {
        return Battery.getTechnology();
    }

    public static int getBatteryTemperature() {
        return Battery.getTemperature();
    }

    public static int getBatteryVoltage() {
        return Battery.getVoltage();
    }

    public static Context getContext() {
        // Battery uses this for lazy setup; it is null before Initialize.
        return appContext;
    }

    public static int getCpuCurFreq(int cpuIndex) {
        return CpuInfo.getCurFreq(cpuIndex);
    }

    public static int getCpuCurrent(int cpuIndex) {
        // Looks up the profile current for the core's cached frequency, which is refreshed one
        // poller tick later.
        return Battery.getCoreCurrent(cpuIndex);
    }

    public static double getCpuCurrentTotal() {
        // Returns a running total built from time_in_state, not a momentary value;
        // getBatteryPowerCurrent gives the rate.
        return Battery.getCpuPowerTotal();
    }

    public static int getCpuMaxFreq(int cpuIndex) {
        return CpuInfo.getMaxFreq(cpuIndex);
    }

    public static int getCpuMinFreq(int cpuIndex) {
        return CpuInfo.getMinFreq(cpuIndex);
    }

    public static int getCpuNumber() {
        return CpuInfo.getCpuCount();
    }

    /**
     * Also serves as CpuInfo's total CPU time when /proc/stat is unreadable.
     */
    public static long getCpuPowerTimeTotal() { return Battery.getCpuTimeInStateTotal(); }

    public static int getCpuTemp() {
        return CpuInfo.getCpuTemp();
    }

    public static long getCpuTimeApp() {
        // processId is 0 until Initialize succeeds.
        return CpuInfo.getAppCpuTime(processId);
    }

    public static long getCpuTimeTotal() {
        return CpuInfo.getCpuTimeTotal();
    }

    public static long getCpuTimeUsed() {
        return CpuInfo.getCpuTimeUsed();
    }

    public static int getCpuUsage() {
        // Usage in the range 0..100000, computed by the poller only after this call has requested
        // it.
        return CpuInfo.getCpuUsage();
    }

    public static int getCpuUsageApp() {
        return CpuInfo.getCpuUsageApp();
    }

    public static int getGpuCurFreq() {
        return GpuInfo.getCurFreq();
    }

    public static int getGpuMaxFreq() {
        return GpuInfo.getMaxFreq();
    }

    public static int getGpuMinFreq() {
        return GpuInfo.getMinFreq();
    }

    public static long getMemoryApp() {
        return MemoryInfo.getApp();
    }

    public static long getMemoryAvailable() {
        return MemoryInfo.getAvailable();
    }

    public static int getMemoryCurFreq() {
        return MemoryInfo.getCurFreq();
    }

    public static long[] getMemoryDetails() {
        return MemoryInfo.getDetails();
    }

    public static long getMemoryTotal() {
        return MemoryInfo.getTotal();
    }

    public static String getNetworkAddress() {
        return NetworkInfo.getAddress();
    }

    public static long getNetworkAppRxBytes() {
        return NetworkInfo.getAppRxBytes();
    }

    public static long getNetworkAppRxRate() {
        return NetworkInfo.getAppRxRate();
    }

    public static long getNetworkAppTxBytes() {
        return NetworkInfo.getAppTxBytes();
    }

    public static long getNetworkAppTxRate() {
        return NetworkInfo.getAppTxRate();
    }

    public static long getNetworkMobileRxBytes() {
        return NetworkInfo.getMobileRxBytes();
    }

    public static long getNetworkMobileRxRate() {
        return NetworkInfo.getMobileRxRate();
    }

    public static long getNetworkMobileTxBytes() {
        return NetworkInfo.getMobileTxBytes();
    }

    public static long getNetworkMobileTxRate() {
        return NetworkInfo.getMobileTxRate();
    }

    public static int getNetworkSignal() {
        return NetworkInfo.getSignal();
    }

    public static int getNetworkStrength() { return NetworkInfo.getStrength(); }

    public static long getNetworkTotalRxBytes() {
        return NetworkInfo.getTotalRxBytes();
    }

    public static long getNetworkTotalRxRate() {
        return NetworkInfo.getTotalRxRate();
    }

    public static long getNetworkTotalTxBytes() {
        return NetworkInfo.getTotalTxBytes();
    }

    public static long getNetworkTotalTxRate() {
        return NetworkInfo.getTotalTxRate();
    }

    public static int getNetworkType() {
        return NetworkInfo.getType();
    }

    public static int getNetworkWifiRssi() {
        return NetworkInfo.getWifiRssi();
    }

    public static int getNetworkWifiState() { return NetworkInfo.getWifiState(); }

    public static int getNetworkWifiStrength() { return NetworkInfo.getWifiStrength(); }

    public static String getPackageName() {
        return packageName;
    }

    public static int getProcessId() {
        return processId;
    }

    public static long getStorageAvailableSize() {
        return StorageInfo.getAvailableSize();
    }

    public static long getStorageTotalSize() {
        return StorageInfo.getTotalSize();
    }

    public static boolean isNetworkAvailable() {
        return NetworkInfo.isAvailable();
    }
}
