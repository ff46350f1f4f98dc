package com.fenledor.mobile.net;

public class BuildConfig {

    public static final String BASE_URL_OLD ="http://legacy.beta-portal.example/";
    public static final String V3_HOST_OLD = "http://203.0.113.20/v3/";
    public static final String BASE_URL ="https://api.alpha-games.example/";
    public static final String V3_HOST = "https://api.alpha-games.example/v3/";
    public static final String HOST = "http://203.0.113.10:10005/powua/";
    public static final String NEW_HOST = "http://legacy.beta-portal.example/v1/";
    public static final String TEST_HOST = "https://trial.gamma-host.example/ua/";

}
