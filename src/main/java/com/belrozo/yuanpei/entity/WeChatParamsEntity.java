/*
 * An immutable name/value pair: both strings are fixed by the constructor and only read
 * afterwards, with no null or empty checks.
 */
package com.belrozo.yuanpei.entity;

/**
 * One name/value pair of the WeChat pay request, used to build its signature.
 */
public class WeChatParamsEntity {

    private String name;
    private String value;

    public WeChatParamsEntity(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
