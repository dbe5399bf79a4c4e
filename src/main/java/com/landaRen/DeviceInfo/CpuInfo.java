/*
 * Reads CPU data from procfs and sysfs and caches it in static fields. Most getters return cached
 * values and set dirty flags, and refresh, called every second by Device's poller, re-reads only
 * what was asked for, so a value appears one refresh after the first request. Usage comes from the
 * change in /proc/stat counters between two refreshes, scaled to 0..100000. initialize must fill
 * the cores array before getCurFreq or refresh runs. The CPU count and the thermal file path are
 * detected once and reused.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.Scanner;
import java.util.regex.Pattern;

class CpuInfo {
    /**
     * Accepts names made of "cpu" followed only by digits, such as "cpu0" or "cpu12", and rejects
     * "cpufreq" or "cpuidle"; plain "cpu" also passes because the loop then checks nothing.
     */
    static private final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            if (name.startsWith("cpu")) {
                for (int i = 3; i < name.length(); ++i) {
                    if (!Character.isDigit(name.charAt(i)))
                        return false;
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Null until searched; an empty string records that the search found nothing.
     */
    private static String    thermalPath;
    /**
     * -1 means not yet detected; a 0 from a failed detection is kept and returned from then on.
     */
    private static int       cpuCount = -1;
    private static int       usagePercent;
    private static int       appUsagePercent;

    /**
     * Set by the usage getters, so refresh samples /proc/stat only while someone reads usage.
     */
    private static Boolean   usageDirty = false;
    private static long      totalTime = 0;
    private static long      activeTime = 0;
    private static long      appTime = 0;
    private static long      prevTotalTime = 0;
    private static long      prevActiveTime = 0;
    private static long      prevAppTime = 0;

    private static boolean   freqDirty = true;
    /**
     * One slot per core index up to 32; refresh walks all of them, whatever the real core count.
     */
    private static CoreState cores[] = new CoreState[32];

    public static int getCpuCount() {
        if (cpuCount < 0)
            cpuCount = detectCpuCount();

        return cpuCount;
    }

    public static int getCurFreq(int cpuIndex) {
        if (cpuIndex < 0 || cpuIndex >= cores.length ) {
            return 0;
        }
        else {
            // The first call returns 0 because curDirty starts false; the reading arrives after
            // the next refresh.
            freqDirty = true;
            cores[cpuIndex].curDirty = true;
            return cores[cpuIndex].curFreq;
        }
    }

    public static void initialize(Context context) {
        for (int i = 0; i < cores.length; ++i) {
            cores[i] = new CoreState();
        }
    }

    public static int getMaxFreq(int cpuIndex) {
        if (cpuIndex < 0 || cpuIndex >= cores.length ) {
            return 0;
        }
        else {
            // Min and max start dirty and are never marked again, so the first refresh reads them
            // once and later calls return that value.
            return cores[cpuIndex].maxFreq;
        }
    }

    public static int getMinFreq(int cpuIndex) {
        if (cpuIndex < 0 || cpuIndex >= cores.length) {
            return 0;
        }
        else {
            return cores[cpuIndex].minFreq;
        }
    }

    public static int getCpuTemp() {
        // The path is searched on the first call only; afterwards an empty path yields 0.
        findTempPath();
        if (thermalPath != null && !thermalPath.isEmpty()) {
            return FileUtil.readInt(thermalPath);
        }
        else {
            return 0;
        }
    }

    public static long getCpuTimeTotal() {
        // Reads /proc/stat at once on the calling thread and updates the same fields that refresh
        // compares.
        refreshCpuTimes();
        return totalTime;
    }

    public static long getAppCpuTime(int pid) {
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/" + pid + "/stat"));
            int  field  = 0;
            // Skips the first 13 whitespace-separated fields, so the next four are fields 14 to 17
            // of /proc/<pid>/stat: utime, stime, cutime and cstime, in clock ticks.
            while (scanner.hasNext() && field < 13) {
                scanner.next();
                ++field;
            }

            long utime  = scanner.nextLong();
            long stime  = scanner.nextLong();
            long cutime = scanner.nextLong();
            long cstime = scanner.nextLong();
            return utime + stime + cutime + cstime;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure yields 0.
            return 0;
        }
        finally {
            if (scanner != null)
                scanner.close();
        }
    }

    public static long getCpuTimeUsed() {
        refreshCpuTimes();
        return activeTime;
    }

    public static int getCpuUsage() {
        usageDirty = true;
        // Marks usage for sampling; the value comes from the last two sampled refreshes and stays
        // 0 until two have happened.
        return usagePercent;
    }

    public static int getCpuUsageApp() {
        usageDirty = true;
        return appUsagePercent;
    }

    private static int detectCpuCount() {
        if (cpuCount < 0) {
            try {
                // Tries the possible range, then the present range, then counts cpuN directories;
                // any exception sets 0.
                cpuCount = parseCpuRange("/sys/devices/system/cpu/possible");
                if (cpuCount == 0)
                    cpuCount = parseCpuRange("/sys/devices/system/cpu/present");
                if (cpuCount == 0)
                    cpuCount = countCpuDirs();
            } catch (Exception e) {
                cpuCount = 0;
                e.printStackTrace();
            }
        }
        return cpuCount;
    }

    private static int countCpuDirs() {
        File f = new File("/sys/devices/system/cpu/");
        File[] files = f.listFiles(cpuDirFilter);
        // listFiles gives null for a missing directory, and the resulting exception is caught in
        // detectCpuCount.
        return files.length;
    }

    // 0-7 (count is 8)
    private static int parseCpuRange(String path) {
        try {
            String range = FileUtil.readString(path);
            // Only the "0-N" form is parsed: "0-7" gives 8, while "0" or "0-3,5" fails and gives
            // 0, so the caller tries the next source.
            if (range != null && range.startsWith("0-")) {
                try {
                    int last = Integer.valueOf(range.substring(2));
                    return last + 1;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static int readCurFreq(int cpuIndex) {
        int freq = readCpuValue(cpuIndex, "/cpufreq/cpuinfo_cur_freq");
        // Falls back to scaling_cur_freq when cpuinfo_cur_freq reads 0.
        return freq == 0 ? readCpuValue(cpuIndex, "/cpufreq/scaling_cur_freq") : freq;
    }

    private static int readMaxFreq(int cpuIndex) {
        return readCpuValue(cpuIndex, "/cpufreq/cpuinfo_max_freq");
    }

    private static int readMinFreq(int cpuIndex) {
        return readCpuValue(cpuIndex, "/cpufreq/cpuinfo_min_freq");
    }

    private static int readCpuValue(int cpuIndex, String field) {
        String path = "/sys/devices/system/cpu/cpu" + cpuIndex + field;
        return FileUtil.readInt(path);
    }

    public static void refresh(int deltaTimeMs) {
        if (usageDirty) {
            refreshCpuTimes();
            appTime = getAppCpuTime(Device.getProcessId());
            // The first sampled refresh only stores the baseline.
            if (prevTotalTime > 0) {
                long elapsedTotal = totalTime - prevTotalTime;
                long usedTime     = activeTime - prevActiveTime;
                long appUsedTime  = appTime - prevAppTime;
                if (elapsedTotal > 0) {
                    // range is [0,100000]
                    usagePercent    = (int)(usedTime    * 100000 / elapsedTotal);
                    // Example: total grew by 400 ticks and active by 100, giving 100 * 100000 /
                    // 400 = 25000, i.e. 25%; app ticks are divided by the same all-core total.
                    appUsagePercent = (int)(appUsedTime * 100000 / elapsedTotal);
                }
            }
            // Baselines are replaced on each sampled refresh, so each value covers only the time
            // since the previous request was served.
            prevTotalTime = totalTime;
            prevActiveTime = activeTime;
            prevAppTime = appTime;
            usageDirty = false;
        }

        if (freqDirty) {
            // Each dirty flag is cleared after its read, so a core is re-read only after its
            // getter marks it again.
            for (int cpuIndex = 0; cpuIndex < cores.length; ++cpuIndex) {
                CoreState core = cores[cpuIndex];
                if (core.curDirty) {
                    core.curFreq = readCurFreq(cpuIndex);
                    core.curDirty = false;
                }
                if (core.maxDirty) {
                    core.maxFreq = readMaxFreq(cpuIndex);
                    core.maxDirty = false;
                }
                if (core.minDirty) {
                    core.minFreq = readMinFreq(cpuIndex);
                    core.minDirty = false;
                }
            }
            freqDirty = false;
        }
    }

    private static void findTempPath() {
        if (thermalPath == null) {
            int numZones = 0;
            try {
                File directory = new File("/sys/class/thermal/");
                File[] files = directory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return Pattern.matches("thermal_zone[0-9]+", pathname.getName());
                    }
                });
                // Only the number of matching entries is used; zones are then probed by index from
                // 0 to that count minus one.
                numZones = files != null ? files.length : 0;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            String path;
            for (int i = 0; i < numZones; ++i) {
                try {
                    path = "/sys/class/thermal/thermal_zone" + i;
                    File thermalZone = new File(path);
                    if (!thermalZone.exists() || !thermalZone.isDirectory()) {
                        continue;
                    }

                    String thermalType = FileUtil.readString(path + "/type");
                    // The first zone whose type contains "cpu" and whose temp file is readable
                    // wins.
                    if (thermalType == null || !thermalType.contains("cpu")) {
                        continue;
                    }

                    String thermalFile = path + "/temp";
                    File f = new File(thermalFile);
                    if (!f.exists() || !f.canRead()) {
                        continue;
                    }
                    thermalPath = thermalFile;
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Fallback when no zone's type mentions cpu.
                String thermalFile = "/sys/class/thermal/thermal_zone" + 1 + "/temp";
                File f = new File(thermalFile);
                if (f.exists() && f.canRead()) {
                    thermalPath = thermalFile;
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-null empty path stops later calls from searching again.
            thermalPath = new String();
        }
    }

    private static void refreshCpuTimes() {
        Scanner scanner = null;
        try {
            File file = new File("/proc/stat");
            if (file.exists() && file.canRead()) {
                scanner = new Scanner(file);
            }
            else {
                // Without /proc/stat the total falls back to the summed time_in_state values, and
                // activeTime keeps its old value.
                totalTime = Device.getCpuPowerTimeTotal();
                return;
            }

            // Skips the "cpu" label of the first line, which sums over all cores.
            scanner.next();
            long user    = scanner.nextLong();
            long nice    = scanner.nextLong();
            long system  = scanner.nextLong();
            long idle    = scanner.nextLong();
            long iowait  = scanner.nextLong();
            long irq     = scanner.nextLong();
            long softirq = scanner.nextLong();

            totalTime    = user + nice + system + idle + iowait + irq + softirq;
            // Active time leaves out only idle. Example: user 100, nice 0, system 50, idle 800,
            // iowait 10, irq 0, softirq 40 gives total 1000 and active 200.
            activeTime   = user + nice + system + iowait + irq + softirq;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (scanner != null)
                scanner.close();
        }
    }

    private static class CoreState {
        /**
         * The current frequency is read only after getCurFreq asks for it; min and max are read on
         * the first frequency refresh.
         */
        public CoreState() {
            curFreq  = 0;
            minFreq  = 0;
            maxFreq  = 0;
            curDirty = false;
            minDirty = true;
            maxDirty = true;
        }

        public int       curFreq;
        public int       minFreq;
        public int       maxFreq;
        public boolean   curDirty;
        public boolean   minDirty;
        public boolean   maxDirty;
    }
}
