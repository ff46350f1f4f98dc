package com.fenledor.mobile.net.entity;

/**
 * An order created by the server: its id, the pass-through extension, how it is paid and its pay page.
 */
public class ZwOrder {

    private String orderid;
    private String ext;
    private int pay_type;
    private String pay_url;

    public String getOrderid() {
        return orderid;
    }

    public String getExt() {
        return ext;
    }

    /**
     * Gson fills pay_type by field name; this getter's name does not affect parsing.
     */
    public int getPayType() {
        return pay_type;
    }

    public String getPay_url() {
        return pay_url;
    }
}
