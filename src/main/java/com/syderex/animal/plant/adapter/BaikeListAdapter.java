package com.syderex.animal.plant.adapter;

import com.syderex.animal.plant.R;

/**
 * Encyclopedia entries as list rows: image beside title.
 */
public class BaikeListAdapter extends BaikeGridAdapter {

    public BaikeListAdapter() {
        super(R.layout.item_baike_list);
    }
}
