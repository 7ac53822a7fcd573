package com.syderex.animal.plant.entity;

import java.util.List;

/** The picker's answer: whether something was picked, and the picked items. */
public class PickerMediaResult {
    private final boolean picker;
    private final List<MediaModel> resultData;

    public PickerMediaResult(boolean picker, List<MediaModel> resultData) {
        this.picker = picker;
        this.resultData = resultData;
    }

    public boolean isPicker() {
        return picker;
    }

    public List<MediaModel> getResultData() {
        return resultData;
    }
}
