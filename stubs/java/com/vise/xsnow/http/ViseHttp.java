// Stand-in for XSnow (com.vise.xiaoyaoyou:xsnow), not served by any registry: only the members this app calls.
package com.vise.xsnow.http;

import android.content.Context;

import com.vise.xsnow.http.config.HttpGlobalConfig;
import com.vise.xsnow.http.request.PostRequest;

public final class ViseHttp {
    private static final HttpGlobalConfig CONFIG = new HttpGlobalConfig();
    private static Context context;

    private ViseHttp() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static HttpGlobalConfig CONFIG() {
        return CONFIG;
    }

    public static PostRequest POST(String relativeUrl) {
        return new PostRequest(relativeUrl);
    }
}
