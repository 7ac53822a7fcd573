/*
 * Binds each entry to a cell, putting the title into tvTitle and loading the image field into
 * ivImage through Glide.
 */
package com.syderex.animal.plant.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syderex.animal.plant.R;
import com.syderex.animal.plant.entity.BaikeModel;

/**
 * Encyclopedia entries as grid cells: image over title.
 */
public class BaikeGridAdapter extends BaseQuickAdapter<BaikeModel, BaseViewHolder> {

    public BaikeGridAdapter() {
        this(R.layout.item_baike_grid);
    }

    /**
     * Any layout passed here must contain tvTitle and ivImage, because convert looks both up by
     * id.
     */
    protected BaikeGridAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, BaikeModel item) {
        holder.setText(R.id.tvTitle, item.getTitle());
        Glide.with(getContext()).load(item.getImage()).into((ImageView) holder.getView(R.id.ivImage));
    }
}
