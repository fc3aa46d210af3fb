/*
 * Wraps each shop endpoint in a static method that builds a ViseHttp POST and hands it to send,
 * which relays the library's String result to an ApiCallback. Most methods go through post and
 * carry their payload in the single "data" field. requestCategories sends no body, while the
 * offline-payment and WeChat-pay calls build their own parameters. Callers encrypt the payload
 * first, as FavouriteManager does with CryptoUtil.
 */
package com.belrozo.yuanpei.util.http;

import com.belrozo.yuanpei.config.ApiUrls;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.request.PostRequest;

import okhttp3.MultipartBody;

/**
 * The shop server's calls. Each one POSTs to ApiUrls.apiBase + its endpoint; a call with data sends the
 * (already encrypted) string as the form field "data".
 */
public class ApiClient {

    /**
     * This is the only bridge to the library callback: the error code from onFail is dropped, and
     * only its message reaches onFailure.
     */
    private static void send(PostRequest request, final ApiCallback cb) {
        request.request(new ACallback<String>() {
            @Override
            public void onSuccess(String data) {
                cb.onSuccess(data);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                cb.onFailure(errMsg);
            }
        });
    }

    private static void post(String url, String data, ApiCallback cb) {
        // The data string is sent as given; this class never encrypts it.
        send(ViseHttp.POST(url).addForm("data", data), cb);
    }

    public static void requestBanner(String data, ApiCallback cb) {
        post(ApiUrls.appAdv, data, cb);
    }

    public static void requestCategories(ApiCallback cb) {
        // No form fields at all: the category list is requested with an empty POST.
        send(ViseHttp.POST(ApiUrls.productClass), cb);
    }

    public static void requestProducts(String data, ApiCallback cb) {
        post(ApiUrls.productList, data, cb);
    }

    public static void postCartProducts(String data, ApiCallback cb) {
        post(ApiUrls.shelveNum, data, cb);
    }

    public static void fetchCompanyName(String data, ApiCallback cb) {
        post(ApiUrls.parentCompanyName, data, cb);
    }

    public static void postClassProducts(String data, ApiCallback cb) {
        post(ApiUrls.classProducts, data, cb);
    }

    public static void changePassword(String data, ApiCallback cb) {
        post(ApiUrls.updatePwd, data, cb);
    }

    public static void sendCollectionRequest(String data, ApiCallback cb) {
        post(ApiUrls.favorite, data, cb);
    }

    public static void submitOfflinePayment(String payName, String tradeId, MultipartBody body, ApiCallback cb) {
        // payName and tradeId travel as URL query parameters, and the caller's multipart body
        // becomes the request body, with no "data" field.
        send(ViseHttp.POST(ApiUrls.lineDown).addUrlParam("payName", payName).addUrlParam("tradeId", tradeId)
                .setRequestBody(body), cb);
    }

    public static void getAddressList(String data, ApiCallback cb) {
        post(ApiUrls.receivingInfo, data, cb);
    }

    public static void getPayParams(String tradeId, String type, ApiCallback cb) {
        // Sends tradeId and type as two plain form fields instead of an encrypted "data" string.
        send(ViseHttp.POST(ApiUrls.weixinPay).addForm("tradeId", tradeId).addForm("type", type), cb);
    }

    public static void verifyPhoneNumber(String data, ApiCallback cb) {
        post(ApiUrls.checkPhone, data, cb);
    }

    public static void addAddress(String data, ApiCallback cb) {
        post(ApiUrls.saveReceivingInfo, data, cb);
    }

    public static void submitOrder(String data, ApiCallback cb) {
        post(ApiUrls.saveOrder, data, cb);
    }

    public static void fetchSupplier(String data, ApiCallback cb) {
        post(ApiUrls.parentName, data, cb);
    }

    public static void fetchLastAddress(String data, ApiCallback cb) {
        // Uses the same endpoint and form as getAddressList; only the method name differs.
        post(ApiUrls.receivingInfo, data, cb);
    }

    public static void getProductDetail(String data, ApiCallback cb) {
        post(ApiUrls.productDetail, data, cb);
    }

    public static void getClassBrands(String data, ApiCallback cb) {
        post(ApiUrls.brand, data, cb);
    }

    public static void getRecommendProducts(String data, ApiCallback cb) {
        post(ApiUrls.recommendProducts, data, cb);
    }

    public static void regist(String data, ApiCallback cb) {
        post(ApiUrls.client, data, cb);
    }

    public static void login(String data, ApiCallback cb) {
        post(ApiUrls.login, data, cb);
    }

    public static void getTradeList(String data, ApiCallback cb) {
        post(ApiUrls.tradeList, data, cb);
    }

    public static void getTradeDetail(String data, ApiCallback cb) {
        post(ApiUrls.tradeDetail, data, cb);
    }

    public static void search(String data, ApiCallback cb) {
        // Posts to productsList, which is a different endpoint from the productList that
        // requestProducts uses.
        post(ApiUrls.productsList, data, cb);
    }
}
