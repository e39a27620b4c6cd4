package com.oplus.thirdkit.network;

public abstract class UrlConfig {

    /**
     * Connection timeout, unit:ms
     */
    public static final int CONNECT_TIMEOUT = 5 * 1000;
    /**
     * Read timeout, unit:ms
     */
    public static final int READ_TIMEOUT = 30 * 1000;

    /**
     * The server's address; the system property alrivio.server points the app at another one.
     */
    private static String getServer() {
        return System.getProperty("alrivio.server", "https://api.example/");
    }

    /**
     * Not built from getBaseUrl, so changing the base URL leaves this one as it is.
     */
    public static String getCheckUpdateUrl() {
        return getServer() + "check/update";
    }

    public static String getBizDataUrl() {
        return getBaseUrl() + "enum/v1/query_biz_data";
    }

    private static String getBaseUrl() {
        return getServer();
    }

    public static String getTokenUrl() {
        // Ends with "?" because requestToken appends its query parameters directly.
        return getBaseUrl() + "check/token?";
    }
}
