package com.fenledor.mobile.net.entity;

/**
 * Reply of order/create, channel/order and order/check; callers read the order from the public field.
 */
public class ZwOrderBean {

    private int code;
    private String message;
    /**
     * Null when the reply has no data; check it before reading the order.
     */
    public ZwOrder data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
