/*
 * Shows a list of entries that grows a page at a time as the user pulls from the bottom edge, and
 * opens an entry's detail screen after an ad closes. initViews resets page to 0, sets up the
 * adapter and pull listener, then starts the first load. Each bottom pull increments page and
 * starts a LoadTask on a new thread, whose ResultRunnable appends the data and finishes the pull
 * action. A tap stores the item in model and shows an ad; onAdClosed posts the launch and clears
 * model. The static accessors let LoadTask and ResultRunnable reach adapter and page.
 */
package com.syderex.animal.plant.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.activity.BaikeDetailsActivity;
import com.syderex.animal.plant.ad.AdFragment;
import com.syderex.animal.plant.adapter.BaikeListAdapter;
import com.syderex.animal.plant.entity.BaikeModel;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import kotlin.concurrent.ThreadsKt;

import java.util.HashMap;

public final class Tab3Fragment extends AdFragment {

    /**
     * Entry waiting for the ad to close; null means no launch is pending.
     */
    private BaikeModel model;

    private BaikeListAdapter adapter;

    /**
     * Zero-based page index; LoadTask multiplies it by 10 to get the query offset.
     */
    private int page;

    public static final BaikeListAdapter getAdapter(Tab3Fragment fragment) {
        return fragment.adapter;
    }

    public static final BaikeModel getModel(Tab3Fragment fragment) {
        return fragment.model;
    }

    public static final int getPage(Tab3Fragment fragment) {
        return fragment.page;
    }

    public static final void loadData(Tab3Fragment fragment, QMUIPullLayout.PullAction action) {
        fragment.loadData(action);
    }

    public static final void setModel(Tab3Fragment fragment, BaikeModel model) {
        fragment.model = model;
    }

    public static final void setPage(Tab3Fragment fragment, int page) {
        fragment.page = page;
    }

    public static final void showAd(Tab3Fragment fragment) {
        fragment.showAd();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab3;
    }

    @Override
    protected void initViews() {
        // Reset so that a recreated view starts again from the first page, with a new adapter.
        page = 0;
        adapter = new BaikeListAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                BaikeListAdapter listAdapter = Tab3Fragment.this.adapter;
                // If no adapter is set, model stays null and onAdClosed will not navigate.
                model = listAdapter != null ? listAdapter.getItem(position) : null;
                showAd();
            }
        });
        RecyclerView view = (RecyclerView) getCachedView(ViewIds.recyclerTab3);
        // Overridden so rows span the full width with wrap-content height, instead of the default
        // wrap-content width.
        view.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        view.setAdapter(adapter);
        QMUIPullLayout pullLayout = (QMUIPullLayout) getCachedView(ViewIds.pullLayout);
        pullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(QMUIPullLayout.PullAction action) {
                // Only the bottom edge loads more; pulls from other edges are ignored here.
                if (action.getPullEdge() == QMUIPullLayout.PULL_EDGE_BOTTOM) {
                    // The page advances before the load, so the first bottom pull moves page from
                    // 0 to 1 and LoadTask asks for offset 10.
                    page++;
                    loadData(action);
                }
            }
        });
        // Initial load with a null action, since no pull gesture needs finishing.
        loadData(null);
    }

    /**
     * Returns at once; the results arrive later on the UI thread through ResultRunnable.
     */
    private void loadData(QMUIPullLayout.PullAction action) {
        // runs LoadTask on a new background thread
        ThreadsKt.thread(true, false, null, null, -1, new LoadTask(this, action));
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // Nothing tapped means nothing to open.
        if (model == null) return;
        TextView textView = (TextView) getCachedView(ViewIds.tab3Text);
        // The launch is posted to the text view's queue, and model is cleared only after the
        // launch.
        textView.post(new Runnable() {
            @Override
            public final void run() {
                BaikeDetailsActivity.launcher.start(getContext(), model);
                model = null;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }


    private HashMap viewCache;

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null before the view exists. A found view is reused until onDestroyView clears the
     * map.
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
}
