package com.landaRen.DeviceInfo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Memory figures, in bytes: the device's total and available memory (/proc/meminfo), the app's
 * share (PSS from /proc/<pid>/smaps_rollup, or VmRSS from /proc/<pid>/status), the app's resident
 * memory by kind and the memory bus frequency.
 */
class MemoryInfo {
    /**
     * Process-wide figures, each refreshed by its own refresh method.
     */
    private static int     processId;
    private static boolean useVmRss;
    private static long    total;
    private static long    available;
    private static long    app;
    private static int     curFreq;
    /** VmRSS, RssAnon, RssFile, RssShmem, VmSwap of the app. */
    private static long[]  details = new long[5];

    public static void initialize(Context context, int pid) {
        processId = pid;
    }

    public static void setAppUseVmRss(boolean vmRss) {
        useVmRss = vmRss;
    }

    public static void refreshFast(int deltaTimeMs) {
        total = readKb("/proc/meminfo", "MemTotal");
        available = readKb("/proc/meminfo", "MemAvailable");
    }

    public static void refreshMedium(int deltaTimeMs) {
        // PSS splits shared pages among the processes using them, while VmRSS counts them whole.
        app = useVmRss ? readKb("/proc/" + processId + "/status", "VmRSS")
                : readKb("/proc/" + processId + "/smaps_rollup", "Pss");
    }

    public static void refreshSlow(int deltaTimeMs) {
        String status = "/proc/" + processId + "/status";
        String[] keys = {"VmRSS", "RssAnon", "RssFile", "RssShmem", "VmSwap"};
        long[] values = new long[keys.length];
        for (int i = 0; i < keys.length; ++i) {
            values[i] = readKb(status, keys[i]);
        }
        // A fresh array replaces the old one, so an array already returned keeps its old figures
        // and is never half-filled.
        details = values;
        // Searched again on every slow refresh, unlike the GPU's cached path.
        curFreq = FileUtil.readInt(findDevfreq("ddr", "dmc") + "/cur_freq");
    }

    public static long getApp() {
        return app;
    }

    public static long getAvailable() {
        return available;
    }

    public static int getCurFreq() {
        return curFreq;
    }

    /**
     * Returns the stored array itself, and changes to it are seen by later callers until the next
     * slow refresh.
     */
    public static long[] getDetails() {
        return details;
    }

    public static long getTotal() {
        return total;
    }

    /**
     * The first /sys/class/devfreq device whose name holds one of the words; "" when there is
     * none.
     */
    static String findDevfreq(String... words) {
        File[] devices = new File("/sys/class/devfreq").listFiles();
        if (devices != null) {
            for (File device : devices) {
                for (String word : words) {
                    // A case-insensitive substring match. Among several matches, listFiles order
                    // decides, and that order is unspecified.
                    if (device.getName().toLowerCase().contains(word))
                        return device.getPath();
                }
            }
        }
        return "";
    }

    /**
     * The number after "key:" in a "key:  value kB" file, in bytes; 0 when the file or the key is
     * missing.
     */
    private static long readKb(String path, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key + ":")) {
                    // "VmRSS:   123456 kB" gives 126418944. The colon keeps a key from matching a
                    // longer key that starts with it.
                    return Long.parseLong(line.substring(key.length() + 1).trim().split("\\s+")[0]) * 1024;
                }
            }
        } catch (Exception e) {
            // an unreadable file reads as 0, like the other figures
        }
        return 0;
    }
}
