/*
 * Holds the server endpoints as static strings. Most are paths ending in "?" so query parameters
 * can be appended, and they are resolved against apiBase by the HTTP client set up in
 * MyApplication. A few are full URLs with their own host, and one holds an app id. baseHost comes
 * from a system property with a default, and apiBase is built from it once.
 */
package com.belrozo.yuanpei.config;

/**
 * Fields are public and not final. apiBase is computed when the class loads, so changing baseHost
 * later does not change apiBase.
 */
public class ApiUrls {
    public static String shelveNum = "YouHaoMai/GetShelveNumHandler.ashx?";
    public static String startImg = "YouHaoMai/getStartImg.ashx?";
    public static String weixinPay = "WeiXinAppPay.ashx?";
    public static String specialOffer = "SxyYP/SpecialOfferHandler.ashx?";
    public static String updatePwd = "YouHaoMai/UpdatePwdHandler.ashx?";
    /**
     * A complete URL with its own host and port, unlike the relative handler paths.
     */
    public static String securityInquiry = "http://www.app-vendor.example:8092/api/validata/securityInquiry";
    public static String checkPhone = "YouHaoMai/CheckPhoneNumber.ashx?";
    public static String welcomeLogo = "http://www.app-vendor.example/UploadFiles/Image/App/welcome_logo.jpg";
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    // -Dyuanpei.host points the app at another shop server (the replacement one in stubs/server)
    public static String baseHost = System.getProperty("yuanpei.host", "http://api.shop-service.example");
    /**
     * The trailing slash lets relative paths append directly; e.g. login resolves to the host
     * followed by "/api/YouHaoMai/LoginHandler.ashx?".
     */
    public static String apiBase = baseHost + "/api/";
    public static String productList = "YouHaoMai/GetProductsHandler.ashx?";
    public static String appAdv = "getappadv.ashx?";
    /**
     * Several fields (productList, productListAlt, classProducts, productDetail,
     * recommendProducts, productsHandler4) hold the same handler path; editing one leaves the
     * others unchanged.
     */
    public static String productListAlt = "YouHaoMai/GetProductsHandler.ashx?";
    public static String saveOrder = "YouHaoMai/SaveOrderHandler.ashx?";
    public static String login = "YouHaoMai/LoginHandler.ashx?";
    public static String parentCompanyName = "YouHaoMai/GetParentCompanyName.ashx?";
    public static String brand = "YouHaoMai/GetBrandHandler.ashx?";
    public static String productClass = "YouHaoMai/getproductclass.ashx?";
    public static String tradeList = "YouHaoMai/GetTradeListHandler.ashx?";
    public static String tradeDetail = "YouHaoMai/GetTradeDetailsHandler.ashx?";
    public static String notice = "GonggaoHandler.ashx?";
    public static String client = "ClientHandler.ashx?";
    public static String productsHandler = "getProductsHandler.ashx?";
    public static String favorite = "YouHaoMai/myfavorite.ashx?";
    public static String classProducts = "YouHaoMai/getProductsHandler.ashx?";
    public static String productDetail = "YouHaoMai/getProductsHandler.ashx?";
    public static String recommendProducts = "YouHaoMai/getProductsHandler.ashx?";
    public static String productsHandler4 = "YouHaoMai/getProductsHandler.ashx?";
    public static String productsList = "SxyYP/GetProductsListHandler.ashx?";
    public static String countOrderFreight = "CountOrderYunfei.ashx?";
    public static String receivingInfo = "YouHaoMai/GetReceivingInfoHandler.ashx?";
    public static String parentName = "YouHaoMai/GetParentNameHandler.ashx?";
    public static String saveReceivingInfo = "YouHaoMai/SaveReceivingInfoHandler.ashx?";
    public static String lineDown = "YouHaoMai/LinedownHandler.ashx?";
}
