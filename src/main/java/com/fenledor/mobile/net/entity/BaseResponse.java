package com.fenledor.mobile.net.entity;

/**
 * A reply with a code, a message and, for some requests, data.
 */
public class BaseResponse<T> {

    private int code;
    private String message;
    /**
     * data has no getter; only code and message are read.
     */
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
