/*
 * Holds an Id and an appimage string through plain getters and setters, and does not check or
 * convert either value.
 */
package com.belrozo.yuanpei.entity;

public class StartImgEntity {

    private String Id;
    private String appimage;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getAppimage() {
        return appimage;
    }

    public void setAppimage(String appimage) {
        this.appimage = appimage;
    }

}
