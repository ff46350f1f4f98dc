/*
 * Stand-in for the MSA device-id SDK's listener (com.bun.miitmdid.interfaces.IIdentifierListener):
 * receives the id supplier from MdidSdkHelper.InitSdk.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
