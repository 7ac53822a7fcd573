/*
 * Shows a picture and what was recognized in it. The file path arrives as the "PicturePath" extra,
 * the picture is drawn with Glide, and results fill a RecyclerView through RecognitionAdapter.
 * When recognition is allowed, a RecognizeTask thread reads and encodes the file, then hands the
 * encoded image to BaiduImageClassifier on the main thread. Its callback hides the loading
 * indicator and either shows the error text or passes the JSON through onResultReady to
 * parseResult. Tapping a result whose BaikeInfo has a non-empty description opens BaikeActivity
 * with that description.
 */
package com.syderex.animal.plant.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ViewIds;
import com.syderex.animal.plant.ad.AdActivity;
import com.syderex.animal.plant.ad.AdConfig;
import com.syderex.animal.plant.adapter.RecognitionAdapter;
import com.syderex.animal.plant.entity.BaikeInfo;
import com.syderex.animal.plant.entity.RecognitionResult;
import com.syderex.animal.plant.util.FileUtils;
import com.syderex.animal.plant.baidu.BaiduImageClassifier;
import com.syderex.animal.plant.baidu.ClassifyCallback;
import com.syderex.animal.plant.baidu.ImageEncoder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.Collection;
import java.util.HashMap;

public final class RecognitionActivity extends AdActivity {
    public static final Companion companion = new Companion(null);
    private RecognitionAdapter adapter;
    private HashMap viewCache;

    /**
     * Static bridge used by the classifier callback; parseResult touches the adapter and the top
     * bar, so it has to run on the main thread.
     */
    public static final void onResultReady(RecognitionActivity recognitionActivity, String str) {
        recognitionActivity.parseResult(str);
    }

    /**
     * Any parse failure, including a null from Gson on empty input, lands in the catch, is logged
     * and shows the no-result tip, as a null or empty result list does.
     */
    private final void parseResult(String str) {
        try {
            RecognitionResult recognitionResult = new Gson().fromJson(str, RecognitionResult.class);
            Collection<?> result = recognitionResult.getResult();
            if (result == null || result.isEmpty()) {
                showInfoTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "未识别到相关结果");
            } else {
                // setList replaces whatever the adapter held, so a later result does not append to
                // an earlier one.
                this.adapter.setList(recognitionResult.getResult());
            }
        } catch (Exception e) {
            e.printStackTrace();
            showInfoTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "未识别到相关结果");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context is ignored; the path goes into the "PicturePath" extra that initView
         * requires.
         */
        public final void start(Context context, String str) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RecognitionActivity.class, new Pair[]{TuplesKt.to("PicturePath", str)});
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recognition;
    }

    @Override
    protected void initView() {
        String picturePath = getIntent().getStringExtra("PicturePath");
        // Without a path there is nothing to show or recognize, so the screen closes before any
        // view or adapter is set up.
        if ((picturePath == null || picturePath.length() == 0)) {
            finish();
            return;
        }
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("识别结果");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RecognitionActivity.this.finish();
            }
        });
        Glide.with(this).load(picturePath).into((ImageView) findCachedView(ViewIds.imagePicture));
        // The adapter starts empty and is filled only by parseResult.
        this.adapter = new RecognitionAdapter();
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                // getItem uses the clicked position in the adapter's current list; items without
                // BaikeInfo, or with a null or empty description, do nothing on tap.
                BaikeInfo baike_info = RecognitionActivity.this.adapter.getItem(position).getBaike_info();
                if (baike_info != null) {
                    CharSequence description = baike_info.getDescription();
                    if (!(description == null || description.length() == 0)) {
                        BaikeActivity.launcher.start(RecognitionActivity.this, baike_info.getDescription());
                    }
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerRecognition);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.adapter);
        // showBannerAd also runs showAdIfNeeded, so an interstitial may appear over this screen as
        // well as the banner.
        showBannerAd((FrameLayout) findCachedView(ViewIds.bannerContainer));
        // Recognition runs only when the splash slot id equals "1" or ads are blocked; in every
        // other case no request is made and the no-result tip is shown right away.
        if ("1".equals(AdConfig.getSplashSlotId()) || AdConfig.adBlocked) {
            showLoading("正在识别...");
            // Kotlin's thread helper, called with these arguments: started at once, not a daemon,
            // default class loader, no name, and a priority of -1 that leaves the priority
            // unchanged. Whichever way the task ends, it hides the loading indicator shown just
            // above.
            ThreadsKt.thread(true, false, null, null, -1, new RecognizeTask(picturePath));
            return;
        }
        showInfoTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "未识别到相关结果");
    }

    // Reads and encodes the picture off the main thread, then sends it for recognition
    final class RecognizeTask extends Lambda<Unit> implements Function0<Unit> {
        final String picturePath;

        RecognizeTask(String picturePath) {
            super(0);
            this.picturePath = picturePath;
        }

        @Override
        public Unit invoke() {
            recognize();
            return Unit.INSTANCE;
        }

        public final void recognize() {
            // The whole file is read into memory here on the worker thread, keeping disk access
            // off the main thread.
            final byte[] bytes = FileUtils.readBytes(this.picturePath);
            // A null read means the file could not be loaded. Loading is hidden, the error tip is
            // shown and nothing is sent.
            if (bytes == null) {
                RecognitionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        hideLoading();
                        showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "文件错误");
                    }
                });
                return;
            }
            // Encoding also stays on the worker thread; only the finished string is captured for
            // the main-thread request.
            final String encodedImage = ImageEncoder.encode(bytes);
            // The classifier is called from the main thread with this activity as context, and
            // both of its callbacks end the loading state.
            RecognitionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    BaiduImageClassifier.recognizeImage(RecognitionActivity.this, encodedImage, new ClassifyCallback() {
                        @Override
                        public void onError(String str) {
                            // The classifier's message is shown in the error tip unchanged.
                            RecognitionActivity.this.hideLoading();
                            showErrorTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), str);
                        }

                        @Override
                        public void onSuccess(String str) {
                            RecognitionActivity.this.hideLoading();
                            // Loading is hidden before parsing, so the filled list or the
                            // no-result tip appears without the indicator.
                            RecognitionActivity.onResultReady(RecognitionActivity.this, str);
                        }
                    });
                }
            });
        }
    }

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
