/*
 * Implemented by callers such as FavouriteManager; ApiClient.send invokes it from the HTTP
 * library's success and failure callbacks.
 */
package com.belrozo.yuanpei.util.http;

/**
 * Result of one ApiClient call, delivered on the main thread: the reply body, or a readable failure message.
 */
public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String message);
}
