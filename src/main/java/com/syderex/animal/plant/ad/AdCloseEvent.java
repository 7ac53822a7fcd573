package com.syderex.animal.plant.ad;

/**
 * Posted when a full-screen or video ad closes; the screen that asked for it goes on.
 */
public class AdCloseEvent {
}
