/*
 * Sends HTTP requests for a numeric request type and returns the raw response body as a string.
 * One shared instance builds a single OkHttpClient and a single-thread executor, and its
 * constructor fills the static handler table that maps types 1 to 5 onto three request builders.
 * Callers take a RequestSender from getHandler and call send. The builder then runs the call
 * through executeSync, which hands it to the worker thread and waits a bounded time. Each failure
 * path (no executor, an IO error, a non-2xx status or a timeout) ends in an empty string rather
 * than an exception.
 */
package com.oplus.thirdkit.network;

import app.alrivio.AlriVioLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import app.http.body.RequestBody;
import okhttp3.Response;

public class HttpRequestManager {

    private static HttpRequestManager instance;
    private final OkHttpClient client;
    private final ExecutorService executor;
    /**
     * Static and raw-typed, so every instance shares it; registerHandlers clears it first so that
     * only the five entries below remain.
     */
    private static final HashMap handlers = new HashMap();

    private HttpRequestManager() {
        this.client = new OkHttpClient.Builder()
                .connectTimeout(UrlConfig.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(UrlConfig.READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
        // With one worker thread, calls run strictly one after another, and a request still
        // running after its caller gave up keeps later ones queued behind it.
        this.executor = Executors.newSingleThreadExecutor();
        registerHandlers();
    }

    public static synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    // Keys are the request types shared with NetworkDataManager's parsers.
    private void registerHandlers() {
        handlers.clear();
        handlers.put(1, (RequestSender) (headers, bodyStr, pkg) -> {
            return queryBizData(headers, bodyStr, pkg);
        });
        // Types 2, 4 and 5 all send the same check-update POST; only the parser that
        // NetworkDataManager picks for the type tells them apart.
        handlers.put(2, (RequestSender) (headers, bodyStr, pkg) -> {
            return checkUpdate(headers, bodyStr, pkg);
        });
        handlers.put(3, (RequestSender) (headers, bodyStr, pkg) -> {
            return requestToken(headers, bodyStr, pkg);
        });
        handlers.put(4, (RequestSender) (headers, bodyStr, pkg) -> {
            return checkUpdate(headers, bodyStr, pkg);
        });
        handlers.put(5, (RequestSender) (headers, bodyStr, pkg) -> {
            return checkUpdate(headers, bodyStr, pkg);
        });
    }

    /**
     * addHeader appends rather than replaces, so a caller header with one of these names is sent
     * alongside the fixed value, not instead of it.
     */
    private Request.Builder addCommonHeaders(final Request.Builder builder) {
        return builder
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Charset", "UTF-8")
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .addHeader("Accept", "application/json");
    }

    private static String executeCall(final Call call) {
        // 同步执行
        try {
            Response response = call.execute();
            AlriVioLog.debugTagged("HttpUtils", "syncTask: response = " + response);
            // A non-2xx status, such as 404, falls through to the empty string, the same result as
            // an IOException.
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
            AlriVioLog.errorTagged("HttpUtils", "syncTask IOException: " + e.getMessage());
        }
        return "";
    }

    private String queryBizData(final Map headers, final String body, String pkg) {
        RequestBody requestBody = RequestBody.companion.createFromString(body, MediaType.parse("application/json; charset=utf-8"));
        Request.Builder requestBuilder = buildPostRequest(headers, requestBody, UrlConfig.getBizDataUrl());
        return executeSync(client.newCall(requestBuilder.build()));
    }

    private String requestToken(final Map headers, String body, final String packageName) {
        // The request body is ignored here; the package name is appended after fixed query
        // parameters, and the token URL already ends with a question mark.
        Request.Builder requestBuilder = buildGetRequest(headers, UrlConfig.getTokenUrl() +
                "srcPkg=com.oplus.thirdkit&pkg=" + packageName + "&ty=336&st=3&ab=1");
        return executeSync(client.newCall(requestBuilder.build()));
    }

    private String checkUpdate(final Map headers, final String body, final String pkg) {
        RequestBody requestBody = RequestBody.companion.createFromString(body, MediaType.parse("application/json; charset=utf-8"));
        Request.Builder requestBuilder = buildPostRequest(headers, requestBody, UrlConfig.getCheckUpdateUrl());
        return executeSync(client.newCall(requestBuilder.build()));
    }

    public RequestSender getHandler(int clientType) {
        // A type with no entry, such as 0 or 7, falls back to the business-data POST.
        return (RequestSender) handlers.getOrDefault(clientType, (RequestSender) (headers, bodyStr, pkg) -> {
            return queryBizData(headers, bodyStr, pkg);
        });
    }

    public Request.Builder buildGetRequest(Map headers, String url) {
        Request.Builder builder = addCommonHeaders(new Request.Builder().url(url));
        if (headers != null && !headers.isEmpty()) {
            // The cast assumes every key and value is a String; other types fail only when a
            // header is added.
            headers.forEach((BiConsumer<String, String>) builder::addHeader);
        }
        return builder;
    }

    public boolean isExecutorUnavailable() {
        return executor == null || executor.isShutdown();
    }

    public Request.Builder buildPostRequest(final Map headers,
            final RequestBody body, final String url) {
        final Request.Builder builder = addCommonHeaders(new Request.Builder()
                .url(url)
                .post(body));
        if (headers != null && !headers.isEmpty()) {
            // Each key and value is cast to String, so a map holding other types throws
            // ClassCastException here.
            headers.forEach((k, v) -> builder.addHeader((String) k, (String) v));
        }
        return builder;
    }

    public String executeSync(final Call call) {
        if (isExecutorUnavailable()) {
            AlriVioLog.errorTagged("HttpUtils", "syncTask: executor error");
            return "";
        }
        CompletableFuture<String> future = CompletableFuture.supplyAsync(() -> executeCall(call), executor);
        try {
            // The caller blocks for at most 3 seconds, which is shorter than the client's 5-second
            // connect and 30-second read timeouts, so a slow response returns an empty string
            // while the call goes on in the background.
            return future.get(3, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException | InterruptedException e) {
            AlriVioLog.errorTagged("HttpUtils", "syncTask future getSync: " + e.getMessage());
        }
        return "";
    }

    public interface RequestSender {
        String send(final Map headers, final String body, final String pkg);
    }
}
