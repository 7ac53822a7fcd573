package com.syderex.animal.plant.ad;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.syderex.animal.plant.App;

/**
 * Entry to the ad SDK: its start and its manager.
 */
public class AdManager2 {

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    public static void initSdk(TTAdSdk.InitCallback callback) {
        TTAdSdk.init(App.getContext(), callback);
    }
}
