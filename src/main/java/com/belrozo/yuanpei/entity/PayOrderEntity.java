/*
 * A plain holder for the three String values of an order-submit reply: the result text and the two
 * identifiers of the new order.
 */
package com.belrozo.yuanpei.entity;

/**
 * The reply to an order submit: retstr (result text), tradid and tradestrId of the new order.
 */
public class PayOrderEntity {

    private String retstr;
    private String tradid;
    private String tradestrId;

    public String getRetstr() {
        return retstr;
    }

    public void setRetstr(String retstr) {
        this.retstr = retstr;
    }

    public String getTradid() {
        return tradid;
    }

    public void setTradid(String tradid) {
        this.tradid = tradid;
    }

    public String getTradestrId() {
        return tradestrId;
    }

    public void setTradestrId(String tradestrId) {
        this.tradestrId = tradestrId;
    }
}
