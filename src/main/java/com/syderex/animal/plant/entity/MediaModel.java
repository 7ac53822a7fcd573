package com.syderex.animal.plant.entity;

/** One picked media item: a readable file path. */
public class MediaModel {
    private final String path;

    public MediaModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
