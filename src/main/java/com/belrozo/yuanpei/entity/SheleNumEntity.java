/*
 * Holds a ProductId and its ShelveNum as two strings, with plain getters and setters and no other
 * behavior.
 */
package com.belrozo.yuanpei.entity;

public class SheleNumEntity {

    private String ProductId;
    private String ShelveNum;

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String ProductId) {
        this.ProductId = ProductId;
    }

    public String getShelveNum() {
        return ShelveNum;
    }

    public void setShelveNum(String ShelveNum) {
        this.ShelveNum = ShelveNum;
    }

}
