/*
 * Holds one cart row as plain String fields, which CartDatabase writes and reads column by column.
 */
package com.belrozo.yuanpei.db;

/**
 * One row of the local cart. Every value is a String, as the server sends it.
 */
public class CartItem {

    private String productId;
    private String productName;
    private String imageUrl;
    private String price;
    private String marketPrice;
    /**
     * Stored as text like every cart column, so any arithmetic on the count needs it parsed first.
     */
    private String quantity;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
