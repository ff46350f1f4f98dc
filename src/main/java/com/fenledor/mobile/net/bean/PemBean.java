package com.fenledor.mobile.net.bean;

/**
 * Reply of api/init1: the device-id SDK's certificate.
 */
public class PemBean {

    /**
     * Null when the reply omits data; check before calling getContent.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String content;

        public String getContent() {
            return content;
        }
    }
}
