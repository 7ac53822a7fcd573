package com.syderex.animal.plant.fragment;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.base.BaseFragment;

/**
 * The message tab: a plain page.
 */
public final class MessageFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }
}
