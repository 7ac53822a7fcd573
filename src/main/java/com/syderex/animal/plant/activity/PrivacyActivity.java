/*
 * Shows one of two bundled HTML pages in a WebView under a top bar whose back button closes the
 * screen. The page and title are chosen from the int "type" extra that Companion.start puts into
 * the launch intent. Once a page finishes loading, a WebViewClient calls the page's setCompany and
 * textModify script functions with the company and app names from string resources. Views are
 * fetched through findCachedView, which memoizes findViewById in a map created on first use.
 */
package com.syderex.animal.plant.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {
    public static final Companion companion = new Companion(null);
    private HashMap viewCache;

    public static final void start(Context context, int type) {
        companion.start(context, type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyActivity.this.finish();
            }
        });
        // A missing extra reads as 0, so the privacy page is the default; any value other than 0
        // or 1 loads no page, leaving the WebView blank, the title unset and onPageFinished never
        // reached.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("隐私政策");
            ((WebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
        } else if (type == 1) {
            ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("用户协议");
            ((WebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
        }
        WebSettings settings = ((WebView) findCachedView(ViewIds.webView)).getSettings();
        // Needed so the setCompany and textModify functions called in onPageFinished can run
        // inside the page.
        settings.setJavaScriptEnabled(true);
        ((WebView) findCachedView(ViewIds.webView)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The resource text is spliced between single quotes without escaping, so it must
                // not itself contain a single quote or backslash or the script call breaks.
                super.onPageFinished(view, url);
                // Fill the company name and app name into the loaded page
                ((WebView) findCachedView(ViewIds.webView))
                        .evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')",
                        CompanyNameCallback.instance);
                ((WebView) findCachedView(ViewIds.webView))
                        .evaluateJavascript("textModify('" + getString(R.string.app_name) + "')",
                        AppNameCallback.instance);
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context is ignored; otherwise the type travels as the "type" extra that initView
         * reads.
         */
        public final void start(Context context, int type) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
            }
        }
    }

    /**
     * A view that findViewById cannot find is stored as null, and because a null lookup counts as
     * a miss it is searched for again on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(id, found);
        return found;
    }
}
