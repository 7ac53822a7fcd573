/*
 * Main screen: a five-tab bottom bar bound to a pager of five fragments, plus banner ads unless
 * ads are blocked. setup builds the tabs before the pager, so they already exist when the segment
 * is bound with setupWithViewPager(pager, false), where false means adapter page titles are not
 * used for the tabs. The fragment list order must match the tab order, since page i pairs with tab
 * i. Every view lookup goes through findCachedView, which memoises findViewById per id.
 */
package com.syderex.animal.plant;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.syderex.animal.plant.ad.AdActivity;
import com.syderex.animal.plant.ad.AdConfig;
import com.syderex.animal.plant.ad.AdManager;
import com.syderex.animal.plant.ad.AdManager2;
import com.syderex.animal.plant.adapter.FragmentAdapter;
import com.syderex.animal.plant.base.BaseFragment;
import com.syderex.animal.plant.fragment.HomeFragment;
import com.syderex.animal.plant.fragment.MessageFragment;
import com.syderex.animal.plant.fragment.SettingFragment;
import com.syderex.animal.plant.fragment.Tab2Fragment;
import com.syderex.animal.plant.fragment.Tab3Fragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends AdActivity {

    private final void initViewPager() {
        // Order here defines page indexes 0 to 4, matching tab1 to tab5.
        ArrayList fragmentsList = CollectionsKt.arrayListOf(new BaseFragment[]{
                new HomeFragment(),
                new Tab2Fragment(),
                new Tab3Fragment(),
                new MessageFragment(),
                new SettingFragment()
        });
        QMUIViewPager pager = (QMUIViewPager) this.findCachedView(ViewIds.pager);
        pager.setAdapter(new FragmentAdapter<>(getSupportFragmentManager(), fragmentsList));
        // Swiping is off, so pages change only by tapping a tab.
        pager.setSwipeable(false);
        // With a limit equal to the list size (5), every fragment stays alive and switching tabs
        // does not recreate any of them.
        pager.setOffscreenPageLimit(fragmentsList.size());
        ((QMUITabSegment) this.findCachedView(ViewIds.tabSegment)).setupWithViewPager(pager, false);
    }

    private final void initTabSegment() {
        QMUITabSegment tabs = (QMUITabSegment) this.findCachedView(ViewIds.tabSegment);
        QMUITabBuilder builder = tabs.tabBuilder();
        builder.setTypeface(null, Typeface.DEFAULT_BOLD);
        // A scale of 1.0 keeps the selected icon the same size as the normal one.
        builder.setSelectedIconScale(1.0F);
        // Normal and selected text are both 13sp, so selecting a tab does not change its text
        // size.
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 13), QMUIDisplayHelper.sp2px(this, 13));
        builder.setAllowIconDrawOutside(false);
        builder.skinChangeWithTintColor(false);
        // The builder is reused: set both icons before each build(this) call, because each tab takes
        // whatever icons are current.
        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_sel));
        QMUITab tab1 = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_sel));
        QMUITab tab2 = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3_sel));
        QMUITab tab3 = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab4_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab4_sel));
        QMUITab tab4 = builder.build(this);
        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab5_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab5_sel));
        QMUITab tab5 = builder.build(this);
        tabs.addTab(tab1);
        tabs.addTab(tab2);
        tabs.addTab(tab3);
        tabs.addTab(tab4);
        tabs.addTab(tab5);
        // Redraws the segment after all five tabs have been added.
        tabs.notifyDataChanged();
    }

    private final void initPermissions() {
        // When ads are blocked, neither the permission request nor the ad manager setup nor the
        // banners happen.
        if (AdConfig.adBlocked) return;
        AdManager2.getAdManager().requestPermissionIfNecessary(this);
        AdManager adManager = AdManager.getInstance();
        adManager.attach(this);
        adManager.setEnabled(false);
        // Two containers are passed: the main banner slot and a second ad slot.
        showBannerAds((FrameLayout) findCachedView(ViewIds.bannerContainer), (FrameLayout) findCachedView(ViewIds.secondAdContainer));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setup() {
        // Fade animations replace the default transition into this screen.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.initTabSegment();
        this.initViewPager();
        this.initPermissions();
    }

    /**
     * Lazily created map from view id to the view found for it.
     */
    private HashMap _$_findViewCache;

    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        // A null lookup is stored too, but get returns null again next time, so a missing view is
        // searched for on every call.
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }
        return view;
    }
}
