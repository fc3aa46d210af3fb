/*
 * Holds one product row as fourteen String properties with plain getters and setters and no logic.
 * Its fields, names and accessors match HomeProductEntity and RecommendEntity one for one, yet the
 * three share no supertype, so a field added or renamed here is not seen through the others and
 * must be repeated in each class that should stay alike.
 */
package com.belrozo.yuanpei.entity;

public class HomeClassDetailEntity {

    private String ProductId;
    private String ProductName;
    private String BrandName;
    private String ClassId;
    private String ClassName;
    /**
     * Both prices are text; sorting or totaling them needs parsing first, because String
     * comparison orders "100" before "20".
     */
    private String MarketPrice;
    private String basePrice;
    private String kunum;
    private String ShelveNum;
    private String Specialoffer1;
    /**
     * PicturePath and imgurl are stored independently; neither setter fills in the other.
     */
    private String PicturePath;
    private String imgurl;
    private String ProductIntro;
    /**
     * The favourite marker is a String rather than a boolean, so readers compare its text, and a
     * value never set is null.
     */
    private String isfavourite;

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String ProductId) {
        this.ProductId = ProductId;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }

    public String getClassId() {
        return ClassId;
    }

    public void setClassId(String ClassId) {
        this.ClassId = ClassId;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String ClassName) {
        this.ClassName = ClassName;
    }

    public String getMarketPrice() {
        return MarketPrice;
    }

    public void setMarketPrice(String MarketPrice) {
        this.MarketPrice = MarketPrice;
    }

    public String getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public String getKunum() {
        return kunum;
    }

    public void setKunum(String kunum) {
        this.kunum = kunum;
    }

    public String getShelveNum() {
        return ShelveNum;
    }

    public void setShelveNum(String ShelveNum) {
        this.ShelveNum = ShelveNum;
    }

    public String getSpecialoffer1() {
        return Specialoffer1;
    }

    public void setSpecialoffer1(String Specialoffer1) {
        this.Specialoffer1 = Specialoffer1;
    }

    public String getPicturePath() {
        return PicturePath;
    }

    public void setPicturePath(String PicturePath) {
        this.PicturePath = PicturePath;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getProductIntro() {
        return ProductIntro;
    }

    public void setProductIntro(String ProductIntro) {
        this.ProductIntro = ProductIntro;
    }

    public String getIsfavourite() {
        return isfavourite;
    }

    public void setIsfavourite(String isfavourite) {
        this.isfavourite = isfavourite;
    }
}
