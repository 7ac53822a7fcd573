/*
 * Settings screen that wires three buttons: one opens the feedback screen, and the other two open
 * the privacy screen with type 0 or type 1. The handlers are attached in initViews after the base
 * setup runs. Views are found through a cache of id lookups that is emptied when the view is
 * destroyed.
 */
package com.syderex.animal.plant.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.activity.FeedbackActivity;
import com.syderex.animal.plant.activity.PrivacyActivity;
import com.syderex.animal.plant.base.BaseFragment;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class SettingFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initViews() {
        // Base initialisation runs before the buttons are looked up.
        super.initViews();
        ((QMUIAlphaImageButton) this.getCachedView(ViewIds.feedbackButton)).setOnClickListener((
                new View.OnClickListener() {
                    public final void onClick(View it) {
                        FragmentActivity activity = requireActivity();
                        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                        // An empty Pair array starts FeedbackActivity with no extras.
                        Pair[] pairs = new Pair[0];
                        AnkoInternals.internalStartActivity(activity, FeedbackActivity.class, pairs);
                    }
                }));
        ((QMUIAlphaImageButton) this.getCachedView(ViewIds.privacyType0Button)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                // The privacy screen is told which of the two documents to show by the integer 0
                // or 1.
                PrivacyActivity.companion.start(getContext(), 0);
            }
        }));
        ((QMUIAlphaImageButton) this.getCachedView(ViewIds.privacyType1Button)).setOnClickListener((new View.OnClickListener() {
            public final void onClick(View it) {
                PrivacyActivity.companion.start(getContext(), 1);
            }
        }));
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }

    }


    private HashMap viewCache;

    /**
     * Returns null when there is no view yet. A null from findViewById is stored, but it reads as
     * a miss, so the next call searches again.
     */
    public View getCachedView(int res) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(res);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(res);
            this.viewCache.put(res, view);
        }

        return view;
    }

    /**
     * Clearing the cache here stops later calls from returning views of the destroyed hierarchy.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
