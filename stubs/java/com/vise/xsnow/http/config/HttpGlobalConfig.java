// Stand-in for XSnow (com.vise.xiaoyaoyou:xsnow), not served by any registry: only the members this app calls.
package com.vise.xsnow.http.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpGlobalConfig {
    private String baseUrl = "";
    private boolean cookie;
    private final List<Interceptor> interceptors = new ArrayList<>();
    private OkHttpClient client;

    public synchronized HttpGlobalConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** true: keep the server's cookies in memory and send them back to the same host. */
    public synchronized HttpGlobalConfig setCookie(boolean cookie) {
        this.cookie = cookie;
        client = null;
        return this;
    }

    /** One interceptor per class: a second init (a new Application in the same process) replaces, not stacks. */
    public synchronized HttpGlobalConfig interceptor(Interceptor interceptor) {
        for (int i = interceptors.size() - 1; i >= 0; i--) {
            if (interceptors.get(i).getClass() == interceptor.getClass()) {
                interceptors.remove(i);
            }
        }
        interceptors.add(interceptor);
        client = null;
        return this;
    }

    /** The one client all requests share, rebuilt only when the settings change. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            for (Interceptor i : interceptors) {
                builder.addInterceptor(i);
            }
            if (cookie) {
                builder.cookieJar(new MemoryCookieJar());
            }
            client = builder.build();
        }
        return client;
    }

    private static final class MemoryCookieJar implements CookieJar {
        private final Map<String, Map<String, Cookie>> store = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            Map<String, Cookie> byName = store.get(url.host());
            if (byName == null) {
                byName = new HashMap<>();
                store.put(url.host(), byName);
            }
            for (Cookie c : cookies) {
                byName.put(c.name(), c);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            Map<String, Cookie> byName = store.get(url.host());
            if (byName != null) {
                for (Cookie c : byName.values()) {
                    if (c.expiresAt() > System.currentTimeMillis() && c.matches(url)) {
                        result.add(c);
                    }
                }
            }
            return result;
        }
    }
}
