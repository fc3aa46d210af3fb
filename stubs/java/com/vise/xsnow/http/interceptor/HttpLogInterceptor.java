// Stand-in for XSnow (com.vise.xiaoyaoyou:xsnow), not served by any registry: only the members this app calls.
package com.vise.xsnow.http.interceptor;

import com.vise.log.ViseLog;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/** Logs each exchange through ViseLog; the response body is peeked, never consumed. */
public class HttpLogInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long MAX_BODY = 64 * 1024;
    private volatile Level level = Level.NONE;

    public HttpLogInterceptor setLevel(Level level) {
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Level lv = level;
        Request request = chain.request();
        if (lv == Level.NONE) {
            return chain.proceed(request);
        }
        RequestBody body = request.body();
        StringBuilder out = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (body != null) {
            out.append(" (").append(body.contentLength()).append("-byte body)");
        }
        if (lv != Level.BASIC) {
            if (body != null && body.contentType() != null) {
                out.append("\nContent-Type: ").append(body.contentType());
            }
            appendHeaders(out, request.headers());
        }
        if (lv == Level.BODY && body != null) {
            if (isText(body.contentType()) && !body.isOneShot() && !body.isDuplex()) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                out.append('\n').append(buffer.readString(UTF8));
            } else {
                out.append("\n(binary body omitted)");
            }
        }
        ViseLog.i(out);

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            ViseLog.e("<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1000000L;
        out = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url()).append(" (").append(ms).append("ms)");
        if (lv != Level.BASIC) {
            appendHeaders(out, response.headers());
        }
        if (lv == Level.BODY && response.body() != null) {
            if (isText(response.body().contentType())) {
                out.append('\n').append(response.peekBody(MAX_BODY).string());
            } else {
                out.append("\n(binary body omitted)");
            }
        }
        ViseLog.i(out);
        return response;
    }

    private static void appendHeaders(StringBuilder out, Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            out.append('\n').append(headers.name(i)).append(": ").append(headers.value(i));
        }
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return true;
        }
        String sub = type.subtype().toLowerCase();
        return "text".equals(type.type()) || sub.contains("json") || sub.contains("xml") || sub.contains("form-urlencoded");
    }
}
