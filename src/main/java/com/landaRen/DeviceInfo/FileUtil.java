package com.landaRen.DeviceInfo;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads the small one-value files of /proc and /sys.
 */
class FileUtil {
    /**
     * The file's first line, trimmed; null when the file can't be read.
     */
    public static String readString(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            // An empty file gives null, not "".
            return line != null ? line.trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The file's number; 0 when the file can't be read or holds no number.
     */
    public static int readInt(String path) {
        String text = readString(path);
        try {
            // A number too large for int, or any other text, gives 0.
            return text != null ? Integer.parseInt(text) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
