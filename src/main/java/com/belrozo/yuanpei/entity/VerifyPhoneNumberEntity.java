/*
 * Carries one string field, Result, with a plain getter and setter and no checks on its value.
 */
package com.belrozo.yuanpei.entity;

/**
 * The phone check reply: Result "1" means accepted.
 */
public class VerifyPhoneNumberEntity {

    private String Result;

    public String getResult() {
        return Result;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }
}
