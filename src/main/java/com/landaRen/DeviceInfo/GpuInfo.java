package com.landaRen.DeviceInfo;

import java.io.File;

/**
 * GPU frequencies from the GPU's devfreq node (Adreno's kgsl, or a devfreq device named after the
 * GPU); 0 when the device has none or it can't be read.
 */
class GpuInfo {
    /**
     * Found on first use and kept for the process, including an empty result.
     */
    private static String devfreqPath;

    public static int getCurFreq() {
        return FileUtil.readInt(path() + "/cur_freq");
    }

    public static int getMaxFreq() {
        return FileUtil.readInt(path() + "/max_freq");
    }

    public static int getMinFreq() {
        return FileUtil.readInt(path() + "/min_freq");
    }

    private static String path() {
        if (devfreqPath == null) {
            String kgsl = "/sys/class/kgsl/kgsl-3d0/devfreq";
            // The kgsl path wins. Otherwise the first devfreq device whose name holds one of the
            // words is used.
            devfreqPath = new File(kgsl).isDirectory() ? kgsl : MemoryInfo.findDevfreq("gpu", "mali", "kgsl");
        }
        return devfreqPath;
    }
}
