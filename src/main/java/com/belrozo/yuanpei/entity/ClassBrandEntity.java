/*
 * Holds one brand as a String id and the brandname shown for it.
 */
package com.belrozo.yuanpei.entity;

/**
 * A brand of the class screen's tabs: id and brandname.
 */
public class ClassBrandEntity {

    private String id;
    private String brandname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }
}
