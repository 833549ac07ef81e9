/*
 * Builds the app's OkHttp clients. init creates a shared client with a disk cache, a per-host
 * cookie store, two interceptors and short timeouts, plus a copy that waits longer on reads. The
 * interceptors add fixed headers, then encode request bodies and decode response bodies when a
 * request goes to the current device or to a "/api/connet" URL, and leave other traffic unchanged.
 * getClient returns null until init has run.
 */
package com.example.ucast.api;

import android.content.Context;
import android.text.TextUtils;

import com.example.ucast.AppUtil2;
import com.example.ucast.LocalApplication;
import com.example.ucast.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;

public class HttpClientFactory {
    private static OkHttpClient client = null;
    private static OkHttpClient longPollClient;
    /**
     * Adds the same fixed headers to each request before it reaches encodingInterceptor.
     */
    private static Interceptor sPublicHeadInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            request = request.newBuilder()
                    .addHeader("Content-Type", "application/octet-stream")
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Accept", "*/*")
                    .addHeader("Cookie", "add cookies here")
                    .build();
            return chain.proceed(request);
        }
    };

    public static void init(Context context) {
        File cacheDirectory = AppUtil2.getHttpCacheDir();
        // 100 MiB on disk, in the directory that AppUtil2 provides.
        Cache cache = new Cache(cacheDirectory, 100 * 1024 * 1024);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        builder.retryOnConnectionFailure(true);
        builder.cookieJar(new CookieStore());

        // The header interceptor is added first, so the encoding interceptor sees and logs the
        // headers it set.
        builder.addInterceptor(sPublicHeadInterceptor);
        builder.addInterceptor(encodingInterceptor);

        // Default client limits: 3 s to connect, 5 s per write or read.
        builder.connectTimeout(3, TimeUnit.SECONDS);
        builder.writeTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(5, TimeUnit.SECONDS);

        client = builder.build();
        // newBuilder shares the connection pool, cache, cookie jar and interceptors with client;
        // only the read timeout grows, to 30 s.
        longPollClient = client.newBuilder().readTimeout(30, TimeUnit.SECONDS).build();

    }

    private static final Interceptor encodingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // The body is copied into a buffer so its text can be logged and re-encoded; when no
            // encoding applies, the original RequestBody is sent on.
            okio.Buffer buffer = new okio.Buffer();
            if (request.body() != null) {
                request.body().writeTo(buffer);
            } else {
                Logger.warn("request.body() == null");
            }
            // Null for a missing body, a missing content type or a multipart body, which leaves
            // the request unencoded below.
            String requestBody = decodeRequestBody(request.body(), buffer);
            Logger.logFlagged(2L, "request   url=%s\nrequest headers:\n%s%s",
                    request.url(), request.headers().toString(), request.body() != null ? "request    body:\n" + requestBody : "");


            if (!TextUtils.isEmpty(requestBody)) {

                // Matches when the URL contains "/api/connet" or its host equals the current
                // device's IP; such a request is re-posted as "json=" plus the encoded form of the
                // URL-decoded body.
                if (request.url().toString().contains("/api/connet") || (DeviceManager.getDevice() != null && request.url().host().equals(DeviceManager.getDevice().getIp()))) {
                    String encodedBody = "json=" + LocalApplication.encodeString(requestBody);
                    Logger.logFlagged(2147418112L, "encode url=>%s\n  requestBody=>%s", request.url().toString(), encodedBody);

                    Request.Builder newRequestBuilder = request.newBuilder();
                    // post() also sets the method to POST, and the original content type is kept.
                    newRequestBuilder.post(RequestBody.create(request.body().contentType(), encodedBody));
                    request = newRequestBuilder.build();
                }
            }
            Response response = chain.proceed(request);

            // Stays empty for responses that are not rewritten, which is what the final log line
            // prints for them.
            String responseString = "";
            //非成功返回没响应体
            if (response.isSuccessful() && response.body() != null) {
                // Same URL test as for the request; only successful responses with a body that
                // pass it are rewritten, and all others reach the caller as received.
                if (request.url().toString().contains("/api/connet") || (DeviceManager.getDevice() != null && request.url().host().equals(DeviceManager.getDevice().getIp()))) {

                    responseString = response.body().string();
                    Logger.logFlagged(2147418112L, "decode source_responString=>%s", responseString);
                    if (!TextUtils.isEmpty(responseString)) {
                        // Decoding is skipped when the text contains "jason=" or is 12 characters
                        // or fewer, so a 10-character body passes through as read.
                        if (!responseString.contains("jason=") && responseString.length() > 12)
                            responseString = LocalApplication.decodeString(responseString);
                    } else {
                        responseString = "";
                    }
                    //因为ResponseBody.string（）只能读取一次数据。读取后  需要将整个resposne替换掉
                    response = response.newBuilder()
                            .body(RealResponseBody.create(response.body().contentType(), responseString))
                            .build();

                }

            }


            Logger.logFlagged(2L, "response code=%d  url=%s\nresponse headers:\n%s%s", response.code(), response.request().url().toString(), response.headers().toString(),
                    responseString != null ? "response   body:\n" + responseString : "");
            return response;
        }
    };

    /**
     * Reads the buffered bytes out as UTF-8 and URL-decodes them, so a "+" in the body becomes a
     * space.
     */
    private static String decodeRequestBody(RequestBody body, okio.Buffer buffer) throws UnsupportedEncodingException {
        if (body != null && body.contentType() != null && !body.contentType().toString().contains("multipart")) {
            String rawBody = buffer.readUtf8();
            return URLDecoder.decode(rawBody, "UTF-8");
        }
        return null;
    }

    /**
     * Null until init has run.
     */
    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Keeps cookies in memory keyed by host name only, so a host's ports and paths share one list,
     * and the cookies last only as long as the process.
     */
    static class CookieStore implements CookieJar {
        private ConcurrentMap<String, List<Cookie>> cookies;

        public CookieStore() {
            cookies = new ConcurrentHashMap<>();
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            Logger.info("saveFromResponse   HttpUrl=>" + url.url().getHost() + "  cookies=>" + cookies.toString());
            // Replaces, rather than merges, the list stored for that host.
            this.cookies.put(url.url().getHost(), cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookieList = cookies.get(url.url().getHost());
            // An unknown host gets an empty list stored for it, so later lookups find an entry; a
            // list saved meanwhile by another request is kept.
            if (cookieList == null) {
                cookieList = Collections.emptyList();
                cookies.putIfAbsent(url.url().getHost(), cookieList);
            }
            Logger.info("loadForRequest   HttpUrl=>" + url.toString() + "  cookies=>" + cookieList.toString());
            return cookieList;
        }
    }
}
