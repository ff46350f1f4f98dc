package com.fenledor.mobile.net.bean;

/**
 * Reply of user/channelfixlogin: status 2 means the partner's own login.
 */
public class SwitchLoginBean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * An int, so a missing status reads as 0, never as 2.
         */
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
