// Stand-in for XSnow (com.vise.xiaoyaoyou:xsnow), not served by any registry: only the members this app calls.
package com.vise.xsnow.http.callback;

public abstract class ACallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onFail(int errCode, String errMsg);
}
