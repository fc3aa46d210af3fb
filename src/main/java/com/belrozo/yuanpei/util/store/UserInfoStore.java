/*
 * Persists a single login record in a private SharedPreferences file through a process-wide
 * singleton. The singleton is bound to the application context, so later callers share the first
 * instance whatever context they pass. saveLogin writes every field and the logged-in flag in one
 * edit. clear wipes the file, after which isLoggedIn is false and every string getter returns an
 * empty string. setPassword changes only the stored password.
 */
package com.belrozo.yuanpei.util.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user (or visitor), kept in the SharedPreferences "user_info" so that it survives restarts.
 * String getters never return null.
 */
public class UserInfoStore {
    private static final String NAME = "UserName", PASS = "PassWord", TYPE = "UserType", TOKEN = "Token",
            ID = "UserId", STORE = "StoreCode", LOGGED_IN = "LoggedIn";
    private static UserInfoStore instance;
    private final SharedPreferences prefs;

    private UserInfoStore(Context context) {
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static synchronized UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A missing key yields an empty string. Because putString with a null value removes the key, a
     * null passed to saveLogin also reads back as empty.
     */
    private String get(String key) {
        return prefs.getString(key, "");
    }

    public String getUserName() {
        return get(NAME);
    }

    public String getPassword() {
        return get(PASS);
    }

    public void setPassword(String password) {
        prefs.edit().putString(PASS, password).apply();
    }

    public String getUserType() {
        return get(TYPE);
    }

    public String getToken() {
        return get(TOKEN);
    }

    public String getUserId() {
        return get(ID);
    }

    public String getStoreCode() {
        return get(STORE);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(LOGGED_IN, false);
    }

    public void saveLogin(String userName, String password, String userType, String token, String userId,
                          String storeCode) {
        prefs.edit().putString(NAME, userName).putString(PASS, password).putString(TYPE, userType)
                .putString(TOKEN, token).putString(ID, userId).putString(STORE, storeCode)
                .putBoolean(LOGGED_IN, true).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
