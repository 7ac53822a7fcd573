/*
 * No field has a setter or constructor, so values arrive only through reflective JSON parsing
 * matched on field names. An absent key leaves 0 or null.
 */
package com.syderex.animal.plant.entity;

import java.util.Map;

/**
 * The config server's answer to api/queryConfigByKey.
 */
public class AdConfigModel {
    private int code;
    private int closeAd;
    private int vacation;
    private Map<String, String> obj;

    public int getCode() {
        return code;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }

    public Map<String, String> getObj() {
        return obj;
    }
}
