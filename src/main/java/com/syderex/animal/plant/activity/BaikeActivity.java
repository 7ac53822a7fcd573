/*
 * Shows a block of text passed in the "Content" intent extra, with a back button and a banner ad
 * below it. Callers start it through the static launcher, which puts the text under that same key.
 * If the extra is missing or empty, the activity finishes at once and no ad is shown.
 */
package com.syderex.animal.plant.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.ad.AdActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class BaikeActivity extends AdActivity {

    /**
     * Shared launcher instance; the marker argument is ignored and only delegates to the private
     * constructor.
     */
    public static final BaikeLauncher launcher = new BaikeLauncher(null);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baike;
    }

    @Override
    protected void setup() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BaikeActivity.this.finish();
            }
        });
        CharSequence content = this.getIntent().getStringExtra("Content");
        // Null and zero-length text are treated alike and close the screen.
        boolean isEmpty = content == null || content.length() == 0;
        if (isEmpty) {
            this.finish();
        } else {
            TextView contentView = (TextView) this.findCachedView(ViewIds.tvContent);
            contentView.setText(content);
            this.showBannerAd((FrameLayout) this.findCachedView(ViewIds.bannerContainer));
        }
    }

    private HashMap _$_findViewCache;

    /**
     * Memoises findViewById per id; a null result is looked up again on the next call.
     */
    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }
        return view;
    }

    public static final class BaikeLauncher {

        /**
         * A null context does nothing; a null content still starts the activity, which then
         * finishes itself.
         */
        public final void start(Context context, String content) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, BaikeActivity.class, new Pair[]{TuplesKt.to("Content", content)});
            }
        }

        private BaikeLauncher() {
        }

        public BaikeLauncher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
