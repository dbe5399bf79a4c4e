package com.bun.miitmdid.interfaces;

/** Stand-in (the OAID SDK): the device's ids. */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
