/*
 * Describes one banner entry as six String properties with plain getters and setters and no logic;
 * each getter returns exactly what was last set, or null when nothing was set.
 */
package com.belrozo.yuanpei.entity;

public class HomeBannerEntity {

    /**
     * ImageLink and imgurl are separate fields with separate accessors, so setting one leaves the
     * other unchanged, and the same holds for pid and pidstr.
     */
    private String ImageLink;
    private String ClassId;
    private String type;
    private String pid;
    private String pidstr;
    private String imgurl;

    public String getPidstr() {
        return pidstr;
    }

    public void setPidstr(String pidstr) {
        this.pidstr = pidstr;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getImageLink() {
        return ImageLink;
    }

    public void setImageLink(String ImageLink) {
        this.ImageLink = ImageLink;
    }

    public String getClassId() {
        return ClassId;
    }

    public void setClassId(String ClassId) {
        this.ClassId = ClassId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
