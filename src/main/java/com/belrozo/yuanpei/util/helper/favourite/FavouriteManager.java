/*
 * Builds a JSON body from the stored user name and password, the operation code and the product
 * id, encrypts it with CryptoUtil and posts it through ApiClient.sendCollectionRequest. The reply
 * body is then mapped onto the FavouriteCallback: "ok" is success, and anything else is an error.
 */
package com.belrozo.yuanpei.util.helper.favourite;

import android.content.Context;

import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import org.json.JSONObject;

/**
 * Adds or removes one product in the current user's favourites (favorite endpoint, Operate "2" / "3").
 */
public class FavouriteManager {
    private static FavouriteManager instance;

    public static synchronized FavouriteManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavouriteManager();
        }
        return instance;
    }

    public void addFavourite(Context context, String productId, FavouriteCallback callback) {
        // The operation code "2" adds the product; cancelFavourite sends "3" in the same Operate
        // field.
        send(context, "2", productId, callback);
    }

    public void cancelFavourite(Context context, String productId, FavouriteCallback callback) {
        send(context, "3", productId, callback);
    }

    private void send(Context context, String operate, String productId, final FavouriteCallback callback) {
        UserInfoStore store = UserInfoStore.getInstance(context);
        String data;
        try {
            JSONObject json = new JSONObject();
            json.put("UserName", store.getUserName());
            json.put("PassWord", store.getPassword());
            json.put("Operate", operate);
            json.put("ProductId", productId);
            data = CryptoUtil.getInstance().encrypt(json.toString());
        } catch (Exception e) {
            // A failure while building or encrypting the body is reported through onError and no
            // request is sent; String.valueOf gives "null" when the exception has no message.
            callback.onError(String.valueOf(e.getMessage()));
            return;
        }
        ApiClient.sendCollectionRequest(data, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // Whitespace around the reply is ignored, so "ok\n" succeeds; a null body or any
                // other text goes to onError unchanged.
                if ("ok".equals(result == null ? null : result.trim())) {
                    callback.onSuccess();
                } else {
                    callback.onError(result);
                }
            }

            @Override
            public void onFailure(String message) {
                // A transport failure passes the client's message straight through.
                callback.onError(message);
            }
        });
    }
}
