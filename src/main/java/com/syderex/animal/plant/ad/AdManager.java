package com.syderex.animal.plant.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the app's banners and pop-up ads over the ad SDK, with AdConfig's slot ids.
 * Pop-ups (interstitial, full-screen, video) follow AdConfig's frequency and density: one in
 * every adFrequency requests (counted in adLoadState) is shown, at most maxAdsPerPage per launch
 * (counted in adShownCount); the launcher resets both counters.
 * Whether shown or not, the close event is posted, so the screen that asked goes on.
 */
public class AdManager {
    private static AdManager instance;
    private Activity activity;
    private Activity attached;
    private boolean enabled = true;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Ties the manager to a screen; setEnabled then turns interstitials on that screen on or off. */
    public void attach(Activity activity) {
        this.attached = activity;
        this.activity = activity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void showBanner(ViewGroup container) {
        adNative().loadBannerExpressAd(slot(AdConfig.getBannerSlotId()), ads -> {
            container.removeAllViews();
            container.addView(ads.get(0).getExpressAdView());
        });
    }

    public void showInterstitialAd() {
        showPopup(AdConfig.getInterstitialSlotId(), new AdDialogCloseEvent(), enabled || activity != attached);
    }

    public void showFullScreenAd() {
        showPopup(AdConfig.getInterstitialSlotId(), new AdCloseEvent(), true);
    }

    public void showVideoAd() {
        showPopup(AdConfig.getRewardSlotId(), new AdCloseEvent(), true);
    }

    private void showPopup(String codeId, Object closeEvent, boolean allowed) {
        if (allowed && AdConfig.adLoadState++ % Math.max(1, AdConfig.adFrequency) == 0
                && AdConfig.adShownCount < AdConfig.maxAdsPerPage) {
            AdConfig.adShownCount++;
            adNative().loadFullScreenVideoAd(slot(codeId), ad -> {
                ad.setFullScreenVideoAdInteractionListener(() -> EventBus.getDefault().post(closeEvent));
                ad.showFullScreenVideoAd(activity);
            });
            return;
        }
        EventBus.getDefault().post(closeEvent);
    }

    private TTAdNative adNative() {
        return AdManager2.getAdManager().createAdNative(activity);
    }

    private static AdSlot slot(String codeId) {
        return new AdSlot.Builder().setCodeId(codeId).build();
    }
}
