/*
 * Detail page for one BaikeModel passed as a Parcelable under "MODEL". The title goes to the top
 * bar, the image is loaded with Glide, and a single TextView is filled by appending pinyin, title,
 * type, description and base info in that order. Callers start it through the static launcher,
 * which writes the same key. A missing model finishes the activity before any view is touched.
 */
package com.syderex.animal.plant.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.ad.AdActivity;
import com.syderex.animal.plant.entity.BaikeModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class BaikeDetailsActivity extends AdActivity {

    public static final BaikeDetailsLauncher launcher = new BaikeDetailsLauncher(null);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baike_details;
    }

    @Override
    protected void setup() {
        BaikeModel model = this.getIntent().getParcelableExtra("MODEL");
        if (model == null) {
            this.finish();
        } else {
            ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setTitle(model.getTitle());
            ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    BaikeDetailsActivity.this.finish();
                }
            });
            // Glide ties the load to this activity's lifecycle and puts the result into the image
            // view.
            Glide.with(this).load(model.getImage()).into((ImageView) this.findCachedView(ViewIds.ivImage));
            TextView contentView = (TextView) this.findCachedView(ViewIds.tvContent);
            // Cleared first because every later step appends.
            contentView.setText("");
            CharSequence text = model.getPinyin();
            boolean isEmpty = text == null || text.length() == 0;
            if (!isEmpty) {
                // Pinyin gets its own line only when non-empty.
                contentView.append(model.getPinyin() + "\n");
            }

            contentView.append(model.getTitle());
            text = model.getType();
            isEmpty = text == null || text.length() == 0;
            if (!isEmpty) {
                // Type follows the title with no separator, e.g. pinyin "pin", title "T", type
                // "(c)", des "D", base info "B" gives "pin\nT(c)\n\nD\n\nB".
                contentView.append(model.getType());
            }

            // String concatenation turns a null description into the text "null".
            contentView.append("\n\n" + model.getDes() + "\n\n");
            contentView.append(model.getBaseInfo());
            // The banner is shown only after a model was found.
            this.showBannerAd((FrameLayout) this.findCachedView(ViewIds.bannerContainer));
        }
    }

    private HashMap _$_findViewCache;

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

    public static final class BaikeDetailsLauncher {

        /**
         * A null context does nothing; the model is passed under the same "MODEL" key that setup
         * reads.
         */
        public final void start(Context context, BaikeModel model) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, BaikeDetailsActivity.class, new Pair[]{TuplesKt.to("MODEL", model)});
            }
        }

        private BaikeDetailsLauncher() {
        }

        public BaikeDetailsLauncher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
