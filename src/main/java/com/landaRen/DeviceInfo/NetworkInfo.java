/*
 * Takes a sample of TrafficStats counters on each refresh, stores it, and computes bytes per
 * second from the previous sample; the traffic getters only return the stored values. refresh must
 * run twice before rates can be anything but 0. The address, network type, connection state and
 * signal getters query the platform on each call, reaching the system services through the Context
 * held by Device. Without a context they return -1, false, 0 or WIFI_STATE_UNKNOWN.
 */
package com.landaRen.DeviceInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network figures: traffic of the device, of the mobile network and of the app (bytes, and bytes
 * per second over the last refresh), the active network and the signal of the mobile network and
 * of Wi-Fi. Uses the context that Device.Initialize was given.
 */
class NetworkInfo {
    /**
     * False until the first refresh, which can only store counters because there is no earlier
     * sample to compare.
     */
    private static boolean sampled;
    /**
     * Counters from the latest refresh. The getters return them, and the next refresh computes
     * rates from them.
     */
    private static long totalRx, totalTx, mobileRx, mobileTx, appRx, appTx;
    private static long totalRxRate, totalTxRate, mobileRxRate, mobileTxRate, appRxRate, appTxRate;

    public static void refresh(int deltaTimeMs) {
        // The app figures are per uid, as TrafficStats counts them.
        int uid = android.os.Process.myUid();
        // TrafficStats returns UNSUPPORTED (-1) for a counter the device does not provide; that
        // value is stored as it comes.
        long tRx = TrafficStats.getTotalRxBytes(), tTx = TrafficStats.getTotalTxBytes();
        long mRx = TrafficStats.getMobileRxBytes(), mTx = TrafficStats.getMobileTxBytes();
        long aRx = TrafficStats.getUidRxBytes(uid), aTx = TrafficStats.getUidTxBytes(uid);
        // With a delta of 0 or less the previous rates stay as they are, but the new sample still
        // becomes the baseline below.
        if (sampled && deltaTimeMs > 0) {
            // Multiplying before dividing keeps precision: 300000 more bytes over 1500 ms gives
            // 300000 × 1000 / 1500 = 200000 bytes per second. A counter lower than the one before
            // gives a negative rate.
            totalRxRate = (tRx - totalRx) * 1000 / deltaTimeMs;
            totalTxRate = (tTx - totalTx) * 1000 / deltaTimeMs;
            mobileRxRate = (mRx - mobileRx) * 1000 / deltaTimeMs;
            mobileTxRate = (mTx - mobileTx) * 1000 / deltaTimeMs;
            appRxRate = (aRx - appRx) * 1000 / deltaTimeMs;
            appTxRate = (aTx - appTx) * 1000 / deltaTimeMs;
        }
        // The baseline is replaced only after the rates are computed from the old one.
        totalRx = tRx; totalTx = tTx; mobileRx = mRx; mobileTx = mTx; appRx = aRx; appTx = aTx;
        sampled = true;
    }

    /**
     * These return the values stored by the last refresh, or 0 before the first one.
     */
    public static long getTotalRxBytes() { return totalRx; }
    public static long getTotalTxBytes() { return totalTx; }
    public static long getTotalRxRate() { return totalRxRate; }
    public static long getTotalTxRate() { return totalTxRate; }
    public static long getMobileRxBytes() { return mobileRx; }
    public static long getMobileTxBytes() { return mobileTx; }
    public static long getMobileRxRate() { return mobileRxRate; }
    public static long getMobileTxRate() { return mobileTxRate; }
    public static long getAppRxBytes() { return appRx; }
    public static long getAppTxBytes() { return appTx; }
    public static long getAppRxRate() { return appRxRate; }
    public static long getAppTxRate() { return appTxRate; }

    /**
     * The first IPv4 address of an interface that is up and not the loopback; "" when there is
     * none.
     */
    public static String getAddress() {
        try {
            // A null interface enumeration or a SocketException is caught below, and the method
            // then returns "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback())
                    continue;
                // IPv6 addresses are skipped, and the first IPv4 address in enumeration order
                // wins.
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * ConnectivityManager's type of the active network (TYPE_MOBILE 0, TYPE_WIFI 1, ...); -1 when
     * there is none.
     */
    public static int getType() {
        android.net.NetworkInfo info = activeNetwork();
        return info != null ? info.getType() : -1;
    }

    public static boolean isAvailable() {
        android.net.NetworkInfo info = activeNetwork();
        // True only when the active network is connected, not merely present.
        return info != null && info.isConnected();
    }

    /** The mobile network's signal in dBm; 0 when unknown. */
    public static int getSignal() {
        CellSignalStrength cell = cellSignal();
        return cell != null ? cell.getDbm() : 0;
    }

    /** The mobile network's signal level, 0 to 4. */
    public static int getStrength() {
        CellSignalStrength cell = cellSignal();
        return cell != null ? cell.getLevel() : 0;
    }

    /** The Wi-Fi signal in dBm. */
    public static int getWifiRssi() {
        WifiManager wifi = service(Context.WIFI_SERVICE);
        return wifi != null && wifi.getConnectionInfo() != null ? wifi.getConnectionInfo().getRssi() : 0;
    }

    /** WifiManager's WIFI_STATE_*; WIFI_STATE_UNKNOWN without Wi-Fi. */
    public static int getWifiState() {
        WifiManager wifi = service(Context.WIFI_SERVICE);
        return wifi != null ? wifi.getWifiState() : WifiManager.WIFI_STATE_UNKNOWN;
    }

    /** The Wi-Fi signal level, 0 to 4. */
    public static int getWifiStrength() {
        return WifiManager.calculateSignalLevel(getWifiRssi(), 5);
    }

    private static android.net.NetworkInfo activeNetwork() {
        ConnectivityManager connectivity = service(Context.CONNECTIVITY_SERVICE);
        return connectivity != null ? connectivity.getActiveNetworkInfo() : null;
    }

    private static CellSignalStrength cellSignal() {
        TelephonyManager telephony = service(Context.TELEPHONY_SERVICE);
        // The list of cell signal strengths read below needs API 29 (Q); older devices report 0
        // for signal and level.
        if (telephony == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return null;
        SignalStrength signal = telephony.getSignalStrength();
        // When several cells report, only the first entry of the list is used.
        return signal != null && !signal.getCellSignalStrengths().isEmpty() ? signal.getCellSignalStrengths().get(0) : null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T service(String name) {
        Context context = Device.getContext();
        return context != null ? (T) context.getSystemService(name) : null;
    }
}
