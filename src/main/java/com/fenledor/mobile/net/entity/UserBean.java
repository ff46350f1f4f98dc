package com.fenledor.mobile.net.entity;

/**
 * Reply of the account requests: the signed-in user in data.
 */
public class UserBean {

    private int code;
    /**
     * Named msg here, where other replies use message.
     */
    private String msg;
    private UserData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public UserData getData() {
        return data;
    }
}
