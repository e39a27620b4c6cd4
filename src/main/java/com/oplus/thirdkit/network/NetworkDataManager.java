/*
 * Pairs each request type with a sender from HttpRequestManager and a parser from its own table,
 * so fetchData sends the request and passes the raw body to the matching parser. The result type
 * depends on the parser: a bean, a string or a list.
 */
package com.oplus.thirdkit.network;

import java.util.HashMap;
import java.util.Map;

public class NetworkDataManager {

    private static NetworkDataManager instance;
    private final HashMap parsers;
    private final HttpRequestManager requestSender;

    public static synchronized NetworkDataManager getInstance() {
        if (instance == null) {
            instance = new NetworkDataManager();
        }
        return instance;
    }

    NetworkDataManager() {
        parsers = new HashMap();
        requestSender = HttpRequestManager.getInstance();
        initDataParser();
    }

    // Keys are the request types shared with HttpRequestManager's handlers.
    private void initDataParser() {
        parsers.put(1, new QualityDataParser());
        parsers.put(2, new UpdateInfoData());
        parsers.put(3, new TokenDataParser());
        parsers.put(4, new MarketUpdateInfoData());
        parsers.put(5, new UpdateBitInfoData());
    }

    public Object fetchData(int clientType, Map headers, String body, String pkg) {
        String rawData = requestSender.getHandler(clientType).send(headers, body, pkg);
        // Only types 1 to 5 have parsers; any other type still sends the default request and then
        // throws NullPointerException here.
        return ((ResultParser) parsers.get(clientType)).parse(rawData);
    }

    interface ResultParser {
        Object parse(String response);
    }
}
