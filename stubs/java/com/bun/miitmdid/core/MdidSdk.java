/*
 * Stand-in for the older MSA device-id SDK entry (com.bun.miitmdid.core.MdidSdk): InitSdk(context,
 * listener) gives the listener the device's ids the same way as the older
 * MdidSdkHelper.InitSdk(context, log, listener), and returns 1008610.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdk {

    public MdidSdk() {
    }

    public int InitSdk(Context context, IIdentifierListener listener) {
        return MdidSdkHelper.initLegacy(context, true, listener);
    }
}
