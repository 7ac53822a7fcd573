/*
 * Binds each classifier result to a row, putting the keyword in one view and the score as a
 * percentage in another.
 */
package com.syderex.animal.plant.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syderex.animal.plant.R;
import com.syderex.animal.plant.entity.RecognitionResult;

import java.util.Locale;

/**
 * Recognition results: keyword and score (as a percentage) per item.
 */
public class RecognitionAdapter extends BaseQuickAdapter<RecognitionResult.ResultBean, BaseViewHolder> {

    public RecognitionAdapter() {
        super(R.layout.item_recognition);
    }

    @Override
    protected void convert(BaseViewHolder holder, RecognitionResult.ResultBean item) {
        holder.setText(R.id.tvKeyword, item.getKeyword());
        // Score is a fraction from 0 to 1, so 0.8734 is shown as "87.3%". The fixed locale keeps
        // the decimal separator the same on every device.
        holder.setText(R.id.tvScore, String.format(Locale.CHINA, "%.1f%%", item.getScore() * 100));
    }
}
