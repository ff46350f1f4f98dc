/*
 * Stand-in for the older MSA device-id SDK's listener (com.bun.supplier.IIdentifierListener),
 * used by MdidSdk.InitSdk and the three-argument MdidSdkHelper.InitSdk.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
