/*
 * Stand-in for the MSA device-id SDK's id supplier (com.bun.miitmdid.interfaces.IdSupplier):
 * whether ids are available, whether the user limits them, and the OAID.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();
}
