/*
 * Process-wide ad settings kept in mutable static fields. Slot ids are reached through getters and
 * setters, while flags such as adBlocked and adType are read directly by the ad screens and by
 * RecognitionActivity.
 */
package com.syderex.animal.plant.ad;

public class AdConfig {
    public static String appKey = "YOUR_APP_KEY";
    private static String splashSlotId = "YOUR_SPLASH_SLOT_ID";
    private static String interstitialSlotId = "YOUR_INTERSTITIAL_SLOT_ID";
    private static String rewardSlotId = "YOUR_REWARD_SLOT_ID";
    private static String feedSlotId = "YOUR_FEED_SLOT_ID";
    private static String bannerSlotId = "YOUR_BANNER_SLOT_ID";

    public static boolean adEnabled = true;
    /**
     * When true, AdActivity and AdFragment request no ads and RecognitionActivity is allowed to
     * run recognition.
     */
    public static boolean adBlocked = false;
    public static int maxAdsPerPage = 8;
    public static int adShownCount = 0;
    public static int adFrequency = 6;
    public static int adLoadState = 0;
    /**
     * A nonzero value lets AdActivity show an interstitial and AdFragment a full-screen ad; 0
     * turns both off.
     */
    public static int adType = 0;

    /**
     * RecognitionActivity compares this value with "1" to decide whether to send a picture for
     * recognition.
     */
    public static String getSplashSlotId() {
        return splashSlotId;
    }

    public static String getBannerSlotId() {
        return bannerSlotId;
    }

    public static String getFeedSlotId() {
        return feedSlotId;
    }

    public static String getInterstitialSlotId() {
        return interstitialSlotId;
    }

    public static String getRewardSlotId() {
        return rewardSlotId;
    }

    public static void setSplashSlotId(String id) {
        splashSlotId = id;
    }

    public static void setBannerSlotId(String id) {
        bannerSlotId = id;
    }

    public static void setPlaceholderSlotId(String id) {
    }

    public static void setFeedSlotId(String id) {
        feedSlotId = id;
    }

    public static void setInterstitialSlotId(String id) {
        interstitialSlotId = id;
    }

    public static void setRewardSlotId(String id) {
        rewardSlotId = id;
    }
}
