package com.bun.miitmdid.interfaces;

/** Stand-in (the OAID SDK): told the device's ids once the SDK has asked the device for them. */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
