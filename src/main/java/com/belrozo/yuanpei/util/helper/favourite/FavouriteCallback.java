/*
 * Receives the outcome of one favourite add or cancel request.
 */
package com.belrozo.yuanpei.util.helper.favourite;

public interface FavouriteCallback {
    void onSuccess();

    void onError(String message);
}
