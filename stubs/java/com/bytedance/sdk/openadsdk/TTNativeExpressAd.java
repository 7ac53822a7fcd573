// Stand-in for the Pangle ad SDK's banner (see TTAdSdk): a plain amber strip.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class TTNativeExpressAd {
    private final View view;

    TTNativeExpressAd(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        view = Placeholder.label(context, "横幅广告", 0xFFFFC107, 0xFF000000);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
    }

    public View getExpressAdView() {
        return view;
    }
}
