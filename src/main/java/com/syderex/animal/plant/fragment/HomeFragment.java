/*
 * Home screen with three image buttons; each opens the photograph screen with a different TYPE
 * extra. A tap first goes through a camera and storage permission request and then through an ad.
 * onClick asks for the permissions, and once they are granted it records the tapped view and shows
 * the ad. onAdClosed maps that view to type 0, 1 or 2, starts the activity from a post on the home
 * image, and then clears the record. Views are looked up through a per-view cache that is cleared
 * in onDestroyView.
 */
package com.syderex.animal.plant.fragment;

import android.view.View;
import android.widget.ImageView;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.activity.PhotographActivity;
import com.syderex.animal.plant.ad.AdFragment;
import com.syderex.animal.plant.util.PermissionHelper;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class HomeFragment extends AdFragment implements View.OnClickListener {

    /**
     * Button whose tap is waiting on the ad to close; null when nothing is pending.
     */
    private View clickedView;

    public static final View getClickedView(HomeFragment fragment) {
        return fragment.clickedView;
    }

    public static final void setClickedView(HomeFragment fragment, View view) {
        fragment.clickedView = view;
    }

    public static final void showAd(HomeFragment fragment) {
        fragment.showAd();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        ((ImageView) this.getCachedView(ViewIds.imageType1)).setOnClickListener(this);
        ((ImageView) this.getCachedView(ViewIds.imageType0)).setOnClickListener(this);
        ((ImageView) this.getCachedView(ViewIds.imageType2)).setOnClickListener(this);
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        if (this.clickedView == null) {
            return;
        }

        ImageView homeImage = (ImageView) this.getCachedView(ViewIds.homeImage);
        homeImage.post(new Runnable() {
            @Override
            public final void run() {
                View view = clickedView;
                // Example: imageType0 gives 0, imageType2 gives 2, and anything else, including
                // imageType1, falls back to 1.
                int type = Intrinsics.areEqual(view, getCachedView(ViewIds.imageType0)) ? 0 : (Intrinsics.areEqual(view, getCachedView(ViewIds.imageType2)) ? 2 : 1);
                AnkoInternals.internalStartActivity(requireActivity(), PhotographActivity.class, new Pair[]{TuplesKt.to("TYPE", type)});
                clickedView = null;
            }
        });
    }

    @Override
    public void onClick(final View v) {
        // Only onGranted is handled here, so the tapped view is recorded, and the ad shown, only
        // after the permissions are granted.
        PermissionHelper.request(this, new PermissionHelper.Callback() {
            @Override
            public final void onGranted() {
                clickedView = v;
                showAd();
            }
        }, "android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    @Override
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

    /**
     * Returns null before the view exists. A found view is kept until onDestroyView clears the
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
