/*
 * No setters: only reflection-based parsing fills it; absent fields stay 0 and null.
 */
package com.fenledor.mobile.net.entity;

/**
 * Reply of app/init.
 */
public class InitBean {

    private int code;
    private InitData data;

    public int getCode() {
        return code;
    }

    public InitData getData() {
        return data;
    }
}
