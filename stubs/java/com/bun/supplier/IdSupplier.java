/*
 * Stand-in for the older MSA device-id SDK's id supplier (com.bun.supplier.IdSupplier): the OAID,
 * VAID (vendor id) and AAID (app id).
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
