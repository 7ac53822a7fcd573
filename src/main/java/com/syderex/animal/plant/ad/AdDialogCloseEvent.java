package com.syderex.animal.plant.ad;

/**
 * Posted when an interstitial ad closes.
 */
public class AdDialogCloseEvent {
}
