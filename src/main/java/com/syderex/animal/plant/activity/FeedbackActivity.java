/*
 * Feedback screen with a titled top bar whose back button closes it and a submit image that shows
 * a success toast and then closes the screen. The submit handler reads no input. It extends
 * BaseActivity rather than AdActivity, so it shows no ads.
 */
package com.syderex.animal.plant.activity;

import android.view.View;
import android.widget.ImageView;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void setup() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setTitle("意见反馈");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FeedbackActivity.this.finish();
            }
        });
        ((ImageView) this.findCachedView(ViewIds.ivSubmit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Toast is shown before finish so it is still queued when the screen closes.
                FeedbackActivity.this.showToast("提交成功！");
                FeedbackActivity.this.finish();
            }
        });
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    private HashMap _$_findViewCache;

    /**
     * Memoises findViewById per id; a null result is looked up again on the next call.
     */
    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }
}
