package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the OAID SDK's entry (the MSA SDK, which asks the device maker's id service; no
 * such device here). The device is this JVM: its OAID is the system property {@code device.oaid}
 * (empty when the user limits ad tracking), and it gives no VAID or AAID. Where that property is
 * not set, the device carries no OAID SDK: the class fails as an absent one does.
 */
public class MdidSdkHelper {

    public static final String DEVICE_OAID = "device.oaid";

    public static final int SDK_VERSION_CODE = 20230919;

    public MdidSdkHelper() {
        if (System.getProperty(DEVICE_OAID) == null) {
            throw new NoClassDefFoundError("com/bun/miitmdid/core/MdidSdkHelper: no OAID SDK on this device");
        }
    }

    /**
     * Asks the device for its ids and tells the listener at once; answers 0.
     */
    public int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.onSupport(new DeviceIds(System.getProperty(DEVICE_OAID, "")));
        return 0;
    }

    /** The device's ids. */
    public static final class DeviceIds implements IdSupplier {
        private final String oaid;

        DeviceIds(String oaid) {
            this.oaid = oaid;
        }

        @Override
        public boolean isSupported() {
            return !oaid.isEmpty();
        }

        @Override
        public String getOAID() {
            return oaid;
        }

        @Override
        public String getVAID() {
            return null;
        }

        @Override
        public String getAAID() {
            return null;
        }
    }
}
