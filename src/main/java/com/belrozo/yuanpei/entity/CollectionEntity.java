/*
 * Holds one saved-product entry as ten String properties with plain getters and setters:
 * identifiers, names, two prices, an image path, an active flag and two counts. No value is parsed
 * or checked, so prices, counts and the flag stay text that callers must parse before arithmetic
 * or comparison, and unset fields read as null.
 */
package com.belrozo.yuanpei.entity;

public class CollectionEntity {

    private String favouriteid;
    private String ProductId;
    private String productname;
    private String brandname;
    private String MarketPrice;
    private String basePrice;
    private String ImagePath;
    private String IsActive;
    private String ShelveNum;
    private String kunum;

    public String getProductId() {
        return ProductId;
    }

    /**
     * The parameter's lowercase first letter differs from the field ProductId, so the unqualified
     * assignment reaches the field; the same case difference keeps setMarketPrice, setImagePath,
     * setIsActive and setShelveNum working without this.
     */
    public void setProductId(String productId) {
        ProductId = productId;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getMarketPrice() {
        return MarketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        MarketPrice = marketPrice;
    }

    public String getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getIsActive() {
        return IsActive;
    }

    public void setIsActive(String isActive) {
        IsActive = isActive;
    }

    public String getFavouriteid() {
        return favouriteid;
    }

    public void setFavouriteid(String favouriteid) {
        this.favouriteid = favouriteid;
    }

    public String getShelveNum() {
        return ShelveNum;
    }

    public void setShelveNum(String shelveNum) {
        ShelveNum = shelveNum;
    }

    public String getKunum() {
        return kunum;
    }

    public void setKunum(String kunum) {
        this.kunum = kunum;
    }
}
