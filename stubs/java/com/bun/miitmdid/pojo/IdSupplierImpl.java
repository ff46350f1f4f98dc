/*
 * Stand-in for the MSA device-id SDK's supplier value class (com.bun.miitmdid.pojo.IdSupplierImpl).
 * new IdSupplierImpl() is an empty supplier (not supported, OAID ""); MdidSdkHelper hands out one
 * made with the device's id.
 */
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {

    private final boolean supported;
    private final boolean limited;
    private final String oaid;

    public IdSupplierImpl() {
        this(false, false, "");
    }

    public IdSupplierImpl(boolean supported, boolean limited, String oaid) {
        this.supported = supported;
        this.limited = limited;
        this.oaid = oaid == null ? "" : oaid;
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public boolean isLimited() {
        return limited;
    }

    @Override
    public String getOAID() {
        return oaid;
    }
}
