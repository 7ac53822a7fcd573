// Stand-in for the Pangle ad SDK's splash ad (see TTAdSdk): a plain blue page with a skip button,
// over after three seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TTSplashAd {
    private final FrameLayout view;
    private AdInteractionListener listener;
    private boolean done;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = new FrameLayout(context);
        view.addView(Placeholder.label(context, "开屏广告", 0xFF1E3A5F, 0xFFFFFFFF));
        TextView skip = Placeholder.label(context, "跳过", 0xFFFFFFFF, 0xFF000000);
        skip.setPadding(32, 16, 32, 16);
        skip.setOnClickListener(v -> finish(true));
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public View getSplashView() {
        return view;
    }

    /**
     * Always the browser type in this stub; in Pangle the value depends on the loaded ad.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    /**
     * Ignores the listener, so no download callback is ever made.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        listener.onAdShow(view, getInteractionType());
        new Handler(Looper.getMainLooper()).postDelayed(() -> finish(false), 3000);
    }

    private void finish(boolean skipped) {
        if (done || listener == null) {
            return;
        }
        done = true;
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }
}
