package com.syderex.animal.plant.entity;

/**
 * The encyclopedia part of one recognition result.
 */
public class BaikeInfo {
    private String description;

    public String getDescription() {
        return description;
    }
}
