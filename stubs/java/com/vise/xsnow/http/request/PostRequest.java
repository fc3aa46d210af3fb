// Stand-in for XSnow (com.vise.xiaoyaoyou:xsnow), not served by any registry: only the members this app calls.
package com.vise.xsnow.http.request;

import android.os.Handler;
import android.os.Looper;

import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** POST to baseUrl + relativeUrl; the reply text or the failure comes back on the main thread. */
public class PostRequest {
    private final String relativeUrl;
    private final Map<String, String> forms = new LinkedHashMap<>();
    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private RequestBody requestBody;

    public PostRequest(String relativeUrl) {
        this.relativeUrl = relativeUrl == null ? "" : relativeUrl;
    }

    public PostRequest addForm(String key, String value) {
        forms.put(key, value == null ? "" : value);
        return this;
    }

    public PostRequest addUrlParam(String key, String value) {
        urlParams.put(key, value == null ? "" : value);
        return this;
    }

    public PostRequest setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public void request(final ACallback<String> callback) {
        boolean absolute = relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://");
        String full = absolute ? relativeUrl : ViseHttp.CONFIG().getBaseUrl() + relativeUrl;
        HttpUrl url = HttpUrl.parse(full);
        if (url == null) {
            deliver(callback, false, -1, "bad url: " + full);
            return;
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        if (!urlParams.isEmpty() && "".equals(url.encodedQuery())) {
            urlBuilder.query(null); // "x?" + params gives "x?a=1", not "x?&a=1"
        }
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        RequestBody body = requestBody;
        if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : forms.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        Request request = new Request.Builder().url(urlBuilder.build()).post(body).build();
        ViseHttp.CONFIG().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, -1, e.getMessage() != null ? e.getMessage() : e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        deliver(callback, true, response.code(), text);
                    } else {
                        String msg = text.isEmpty() ? response.code() + " " + response.message() : text;
                        deliver(callback, false, response.code(), msg);
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final ACallback<String> callback, final boolean ok, final int code, final String text) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(text);
                } else {
                    callback.onFail(code, text);
                }
            }
        });
    }
}
