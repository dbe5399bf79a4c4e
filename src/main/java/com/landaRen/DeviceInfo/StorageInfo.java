package com.landaRen.DeviceInfo;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Size of the partition that holds the app's files, in bytes.
 */
class StorageInfo {
    public static long getAvailableSize() {
        // Usable space is what this app can write, which can be less than the free space.
        return dataDirectory().getUsableSpace();
    }

    public static long getTotalSize() {
        return dataDirectory().getTotalSpace();
    }

    private static File dataDirectory() {
        Context context = Device.getContext();
        // Before Device.Initialize, the data partition is measured instead.
        return context != null ? context.getFilesDir() : Environment.getDataDirectory();
    }
}
