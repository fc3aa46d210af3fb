/*
 * Pairs a CartItem with a shelveNum string, both given to the constructor and replaceable through
 * setters. The item reference is stored as passed, so changes made through getCart reach the same
 * object.
 */
package com.belrozo.yuanpei.entity;

import com.belrozo.yuanpei.db.CartItem;

public class SheleCartEntity {
    private CartItem cart;
    private String shelveNum;


    public SheleCartEntity(CartItem cart, String shelveNum) {
        this.cart = cart;
        this.shelveNum = shelveNum;
    }


    public CartItem getCart() {
        return cart;
    }

    public void setCart(CartItem cart) {
        this.cart = cart;
    }

    public String getShelveNum() {
        return shelveNum;
    }

    public void setShelveNum(String shelveNum) {
        this.shelveNum = shelveNum;
    }
}
