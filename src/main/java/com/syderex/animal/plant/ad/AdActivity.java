/*
 * Base activity for screens that carry ads. It is subscribed to EventBus from onCreate to
 * onDestroy, and it shows banners in the containers it is given plus, when config allows, an
 * interstitial. Both go through the AdManager singleton, which is handed this activity before each
 * request. AdCloseEvent reaches onAdClosed only in the activity whose class name matches
 * pendingActivityName, and AdDialogCloseEvent clears adDialogShowing.
 */
package com.syderex.animal.plant.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import com.syderex.animal.plant.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdActivity extends BaseActivity {
    // Class name of the screen that gets onAdClosed() once the current ad is closed
    public static String pendingActivityName = null;

    /**
     * Skips AdManager entirely when ads are blocked; setActivity comes before showBanner so the
     * banner is shown from this activity.
     */
    private void loadAd(ViewGroup viewGroup) {
        if (AdConfig.adBlocked) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBanner(viewGroup);
    }

    protected void showAdIfNeeded() {
        // Nothing is requested while ads are blocked or adType is 0.
        if (!AdConfig.adBlocked && AdConfig.adType != 0) {
            adDialogShowing = true;
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(this);
            adManager.showInterstitialAd();
        }
    }

    protected boolean adDialogShowing = false;

    protected void onAdClosed() {
    }

    /**
     * The interstitial check runs once, then each container gets its own banner request.
     */
    protected void showBannerAds(ViewGroup group1, ViewGroup group2) {
        showAdIfNeeded();
        loadAd(group1);
        loadAd(group2);
    }

    protected void showBannerAd(ViewGroup group1) {
        showAdIfNeeded();
        loadAd(group1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent adCloseEvent) {
        // The name is cleared before onAdClosed runs, so a repeated AdCloseEvent does not call it
        // a second time.
        if (getClass().getName().equals(pendingActivityName)) {
            pendingActivityName = null;
            onAdClosed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent adDialogCloseEvent) {
        if (adDialogShowing) {
            adDialogShowing = false;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Unregistered in onDestroy, so the bus does not keep a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
