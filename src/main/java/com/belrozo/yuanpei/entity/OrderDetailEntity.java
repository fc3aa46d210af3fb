/*
 * Holds one order line as four String fields; OrderDetailActivity passes a list of these to
 * OrderDetailAdapter.
 */
package com.belrozo.yuanpei.entity;

/**
 * One line of an order: picture, product name, price and quantity.
 */
public class OrderDetailEntity {

    private String imgurl;
    private String ProductName;
    private String Price;
    /**
     * Price and Quantity are kept as text, so working out a line total needs both parsed first.
     */
    private String Quantity;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String ProductName) {
        this.ProductName = ProductName;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String Quantity) {
        this.Quantity = Quantity;
    }
}
