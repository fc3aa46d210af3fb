/*
 * A plain holder for one product record, with every field kept as a String and reached through a
 * getter and setter pair. It contains no logic, so prices, counts and flags arrive as unparsed
 * text that callers must convert themselves.
 */
package com.belrozo.yuanpei.entity;

public class SerachEntity {

    private String ProductId;
    private String ProductName;
    private  String isfavourite;
    private String BrandName;
    private  String imgurl;
    private String ClassId;
    private  String ClassName;
    /**
     * Both prices are kept as text, so the class itself never checks whether they hold valid
     * numbers.
     */
    private String MarketPrice;
    private  String basePrice;
    private String ShelveNum;
    private String Specialoffer1;
    private String PicturePath;
    private String ProductIntro;
    private String kunum;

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

    public void setClassName(String className) {
        // The parameter is the lower-case className, so the bare ClassName here refers to the
        // field. Renaming the parameter to ClassName would turn this line into a self-assignment.
        ClassName = className;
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

    public void setProductIntro(String productIntro) {
        // This works like setClassName: the case difference between productIntro and ProductIntro
        // is the only thing that makes the bare name refer to the field.
        ProductIntro = productIntro;
    }

    /**
     * The flag is returned as text rather than a boolean, so callers have to compare string values
     * to read it.
     */
    public String getIsfavourite() {
        return isfavourite;
    }

    public void setIsfavourite(String isfavourite) {
        this.isfavourite = isfavourite;
    }
}
