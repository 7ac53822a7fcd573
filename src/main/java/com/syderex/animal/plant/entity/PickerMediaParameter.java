package com.syderex.animal.plant.entity;

/** What the media picker should offer: pictures only, or any file. */
public class PickerMediaParameter {
    private boolean picture;

    public PickerMediaParameter picture() {
        picture = true;
        return this;
    }

    public boolean isPicture() {
        return picture;
    }
}
