/*
 * Fragment base for pages that carry ads, registered with EventBus from onCreate to onDestroy.
 * showAdIfNeeded either requests a full-screen ad through AdManager and waits for AdCloseEvent, or
 * calls onAdClosed at once when ads are off. Either way, subclasses can put their follow-up step
 * in onAdClosed.
 */
package com.syderex.animal.plant.ad;

import android.os.Bundle;

import com.syderex.animal.plant.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdFragment extends BaseFragment {
    private boolean adDialogShowing = false;
    private boolean adPending = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent adCloseEvent) {
        // The stored name is only this fragment's class; adPending marks the instance that asked,
        // so only that one reacts, not another page of the same class.
        if (adPending && getClass().getName().equals(AdActivity.pendingActivityName)) {
            adPending = false;
            AdActivity.pendingActivityName = null;
            onAdClosed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent adDialogCloseEvent) {
        if (adDialogShowing) {
            adDialogShowing = false;
        }
    }

    protected void onAdClosed() {
    }

    protected void showAd() {
        showAdIfNeeded();
    }

    protected void showAdIfNeeded() {
        if (!AdConfig.adBlocked && AdConfig.adType != 0) {
            // The class name goes into the static field shared with AdActivity, so a later request
            // from any screen replaces it.
            AdActivity.pendingActivityName = getClass().getName();
            adPending = true;
            if (AdConfig.adType != 0) {
                AdManager adManager = AdManager.getInstance();
                // getActivity returns null while the fragment is detached, so this should be
                // called only while it is attached.
                adManager.setActivity(getActivity());
                adManager.showFullScreenAd();
            } else {
                AdManager adManager = AdManager.getInstance();
                adManager.setActivity(getActivity());
                adManager.showVideoAd();
            }
            return;
        }
        // When ads are blocked or adType is 0, no ad is requested and the follow-up runs right
        // away.
        onAdClosed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
