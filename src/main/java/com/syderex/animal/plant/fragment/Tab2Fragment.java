/*
 * Builds a tabbed pager with one BaikeListFragment per title, each created with its title as its
 * TYPE argument, and links the sliding tab strip to the same pager. The fragments go through the
 * child fragment manager, so they belong to this fragment.
 */
package com.syderex.animal.plant.fragment;

import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.ad.AdFragment;
import com.syderex.animal.plant.adapter.FragmentAdapter;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;

public final class Tab2Fragment extends AdFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab2;
    }

    @Override
    protected void initViews() {
        // Seven titles make seven tabs, and each title doubles as the category key passed to
        // newInstance.
        ArrayList<String> titles = CollectionsKt.arrayListOf(new String[]{"", "", "", "", "", "", ""});
        ArrayList fragments = new ArrayList();
        for (String title : titles) {
            fragments.add(BaikeListFragment.Companion.newInstance(title));
        }

        // The pager gets its adapter before setViewPager is called, so the tab strip can read the
        // pages and titles when it is linked.
        FragmentAdapter adapter= new FragmentAdapter<>(getChildFragmentManager(),fragments,titles);
        ((QMUIViewPager) this.getCachedView(ViewIds.tab2Pager)).setAdapter(adapter);
        ((SlidingTabLayout) this.getCachedView(ViewIds.tab2TabLayout)).setViewPager((QMUIViewPager) this.getCachedView(ViewIds.tab2Pager));
    }

    /**
     * Clearing the cache drops references to views of the destroyed layout.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }


    private HashMap viewCache;

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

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
