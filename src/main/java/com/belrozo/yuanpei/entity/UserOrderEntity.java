/*
 * Holds one order of the order list as String fields, each with a plain getter and setter.
 * Amounts, times and identifiers are all kept as text.
 */
package com.belrozo.yuanpei.entity;

/**
 * One order of the user's order list. PicturePath holds the product pictures, comma-separated.
 */
public class UserOrderEntity {

    private String TradeId;
    private String TradeStrId;
    private String StateName;
    /**
     * A single String, so getting each picture means splitting it at the commas; for example, a,b
     * gives two paths.
     */
    private String PicturePath;
    private String DeliverNo;
    private String DeliverName;
    private String CreateTime;
    /**
     * YunFei and TotalMoney are amounts kept as text, so comparing or adding them needs them
     * parsed first.
     */
    private String YunFei;
    private String TotalMoney;

    public String getTradeId() {
        return TradeId;
    }

    public void setTradeId(String TradeId) {
        this.TradeId = TradeId;
    }

    public String getTradeStrId() {
        return TradeStrId;
    }

    public void setTradeStrId(String TradeStrId) {
        this.TradeStrId = TradeStrId;
    }

    public String getStateName() {
        return StateName;
    }

    public void setStateName(String StateName) {
        this.StateName = StateName;
    }

    public String getPicturePath() {
        return PicturePath;
    }

    public void setPicturePath(String PicturePath) {
        this.PicturePath = PicturePath;
    }

    public String getDeliverNo() {
        return DeliverNo;
    }

    public void setDeliverNo(String DeliverNo) {
        this.DeliverNo = DeliverNo;
    }

    public String getDeliverName() {
        return DeliverName;
    }

    public void setDeliverName(String DeliverName) {
        this.DeliverName = DeliverName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getYunFei() {
        return YunFei;
    }

    public void setYunFei(String YunFei) {
        this.YunFei = YunFei;
    }

    public String getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(String TotalMoney) {
        this.TotalMoney = TotalMoney;
    }
}
