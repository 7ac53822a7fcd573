/*
 * Shows one category of entries from BaikeRepository in a two-column grid, and opens an entry's
 * detail screen only after an ad has been shown and closed. A tap stores the item in selected and
 * calls showAd. onAdClosed then posts the launch to the recycler's queue and clears selected, so
 * an ad closing with nothing selected does nothing. The category comes from the "TYPE" argument,
 * which Companion.newInstance sets and onAttach reads back. Looked-up views are memoised in
 * viewCache until the view is destroyed.
 */
package com.syderex.animal.plant.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.activity.BaikeDetailsActivity;
import com.syderex.animal.plant.ad.AdFragment;
import com.syderex.animal.plant.adapter.BaikeGridAdapter;
import com.syderex.animal.plant.entity.BaikeModel;
import com.syderex.animal.plant.util.BaikeRepository;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BaikeListFragment extends AdFragment {



    /**
     * Entry waiting for the ad to close; null means no detail screen is pending.
     */
    private BaikeModel selected;

    /**
     * Category key taken from the "TYPE" argument; stays empty when the argument is absent.
     */
    private String type = "";

    public BaikeListFragment() {
    }

    public BaikeListFragment(DefaultConstructorMarker marker) {
        this();
    }

    public static final BaikeModel getSelected(BaikeListFragment fragment) {
        return fragment.selected;
    }

    public static final void setSelected(BaikeListFragment fragment, BaikeModel model) {
        fragment.selected = model;
    }

    public static final void showAd(BaikeListFragment fragment) {
        fragment.showAd();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2_item;
    }

    @Override
    protected void initViews() {
        final BaikeGridAdapter adapter = new BaikeGridAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
                // Only records the tap; navigation waits until onAdClosed.
                selected = adapter.getItem(position);
                showAd();
            }
        });

        RecyclerView recycler = (RecyclerView) getCachedView(ViewIds.recyclerTab2);
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recycler.setAdapter(adapter);
        adapter.setList(BaikeRepository.listByType("" + type));
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // With no pending entry, for example an ad closed without a prior tap, there is no
        // navigation.
        if (selected == null) return;

        RecyclerView recycler = (RecyclerView) getCachedView(ViewIds.recyclerTab2);
        // The launch is deferred by posting to the recycler view. selected is cleared only after
        // the launch, so a later ad close does not reopen the same entry.
        recycler.post(new Runnable() {
            @Override
            public final void run() {
                BaikeDetailsActivity.launcher.start(getContext(), selected);
                selected = null;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // A missing Bundle or missing key yields "" rather than null.
        String value = args == null ? null : args.getString("TYPE");
        type = value == null ? "" : value;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Maps a view id to the View found under getView(). Entries are dropped in onDestroyView, so a
     * recreated view hierarchy is searched again.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null if the fragment has no view yet. A null result from findViewById is stored, but
     * it reads as a miss, so the next call searches again.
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


    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        /**
         * Rejects a null type, then stores it under "TYPE" in the arguments, where onAttach picks
         * it up.
         */
        public final BaikeListFragment newInstance(String type) {
            Intrinsics.checkNotNullParameter(type, "type");
            BaikeListFragment fragment = new BaikeListFragment(null);
            Bundle args = new Bundle();
            args.putString("TYPE", type);
            fragment.setArguments(args);
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


}
