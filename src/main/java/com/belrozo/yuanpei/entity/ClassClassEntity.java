/*
 * Carries a class id, its name and its image as three String properties with plain getters and
 * setters; nothing is checked or converted, and unset fields stay null.
 */
package com.belrozo.yuanpei.entity;

public class ClassClassEntity {

    private String ClassId;
    private String ClassName;
    private String ClassImg;

    public String getClassId() {
        return ClassId;
    }

    public void setClassId(String ClassId) {
        this.ClassId = ClassId;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String ClassName) {
        this.ClassName = ClassName;
    }

    public String getClassImg() {
        return ClassImg;
    }

    public void setClassImg(String ClassImg) {
        this.ClassImg = ClassImg;
    }
}
