/*
 * Runs the app's launch screen, which fetches ad settings and then either shows a splash ad or
 * goes straight to MainActivity. initData resets the shared ad counters and picks one of two
 * remote config queries. The response handlers write the block flag, ad density, frequency and,
 * for the package query, the slot ids into static AdConfig fields. Both queries end in
 * scheduleNextStep, which posts initAdsThenSplash one second later on the shared Handler. That
 * step either goes home at once or initializes analytics and the ad SDK, then loads a splash ad
 * into mSplashContainer. Load errors, timeouts, skips and the end of the ad all leave through
 * goToMain.
 */
package com.syderex.animal.plant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.syderex.animal.plant.MainActivity;
import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ad.AdConfig;
import com.syderex.animal.plant.ad.AdManager2;
import com.syderex.animal.plant.ad.ScreenUtils;
import com.syderex.animal.plant.base.BaseActivity;
import com.syderex.animal.plant.entity.AdConfigModel;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import k.f.i.r;
import k.f.i.t;

/**
 * 启动页（开屏广告）。
 *
 * 1. 先把后续广告链路的配置拉下来
 * 2. 再决定是静默跳首页，还是展示开屏广告
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Filled by LauncherActivity_ViewBinding with the required splash_container FrameLayout; the
     * loaded splash view replaces whatever it holds.
     */
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Created anew from AdManager2 on each loadSplashAd call.
     */
    private TTAdNative adNative;
    /**
     * When true, loadSplashAd asks for four fifths of the screen height instead of the full
     * height.
     */
    private boolean useSmallSplash = false;
    /**
     * Shared by both config queries. It starts at 1, and each network error while it is at most 2
     * bumps it and retries, so a query gets three attempts before the flow moves on with whatever
     * AdConfig already holds.
     */
    private int retryCount = 1;
    // Runs the step after the config; whatever it still holds is dropped when the launcher goes.
    private final Handler handler = new Handler();

    /**
     * 统一真正离开启动页的动作。
     * Terminal phase: hand off control to MainActivity.
     */
    private void goToMain() {
        // Starting MainActivity and then finishing takes the launcher off the back stack, so Back
        // from the home screen does not return to the splash.
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    /**
     * 阶段一、通过接口查询广告配置。
     * 这段逻辑只负责一件事：把远端配置翻译成 AdConfig 里的运行态参数，
     * 并且决定“当前是否允许继续走广告链路”。
     */
    private void fetchAdConfig() {
        t req = r.s("api/queryConfigByKey");
        // The query key is the current splash slot id. initData only takes this path when that id
        // is not "1" and the interstitial slot id is non-empty.
        req.v("key", AdConfig.getSplashSlotId());

        ObservableLife<AdConfigModel> rxLife = req.b(AdConfigModel.class).g(RxLife.c(this));
        rxLife.subscribe(new g.a.a.g.a<AdConfigModel>() {
            // After the last attempt a failure still reaches scheduleNextStep, so the launcher
            // continues instead of waiting on the config server.
            @Override
            public void onError(Throwable t) {
                // 第一阶段失败时允许短暂重试。
                if (retryCount > 2) {
                    scheduleNextStep();
                } else {
                    retryCount++;
                    fetchAdConfig();
                }
            }

            @Override
            public void e(AdConfigModel config) {
                // A non-200 code or a missing obj map leaves density and frequency untouched and
                // only sets the block flag from closeAd: 1 blocks, and any other value unblocks.
                if (config.getCode() != 200) {
                    AdConfig.adBlocked = (config.getCloseAd() == 1);
                    scheduleNextStep();
                    return;
                }

                Map<String, String> obj = config.getObj();
                if (obj == null) {
                    AdConfig.adBlocked = (config.getCloseAd() == 1);
                    scheduleNextStep();
                    return;
                }
                String status = obj.get("status");
                // status "0" combined with an obj entry for this build's channel equal to "1.4",
                // ignoring case, blocks ads outright and bypasses the channel rule in the else
                // branch.
                if ("0".equals(status) && "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                    AdConfig.adBlocked = true;
                } else {
                    String channel = getString(R.string.channel);
                    // Because ?: binds loosest, the condition is closeAd == -1 OR the channel is
                    // neither huawei nor vivo. In that case the channel's obj entry equal to "1.4"
                    // blocks ads; otherwise closeAd == 1 decides. Example: channel huawei with
                    // closeAd 0 gives false, so ads show, while the same response on another
                    // channel blocks only if obj maps that channel to "1.4".
                    AdConfig.adBlocked = config.getCloseAd() == -1 || !"huawei".equals(channel) && !"vivo".equals(channel)
                            ? "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)))
                            : config.getCloseAd() == 1;
                }

                // vacation 档位决定广告数量与频率。
                AdConfig.adType = config.getVacation();
                // status "0" overrides vacation and always selects tier 0, which allows 10 ads per
                // page with frequency 8.
                if ("0".equals(status)) {
                    AdConfig.adType = 0;
                    AdConfig.maxAdsPerPage = 10;
                    AdConfig.adFrequency = 8;
                } else {
                    // Tiers as max per page / frequency: 0 gives 10/8, 1 gives 3/3 and 2 gives
                    // 1/1. Any other vacation value keeps the maxAdsPerPage and adFrequency values
                    // already held.
                    switch (AdConfig.adType) {
                        case 0:
                            AdConfig.maxAdsPerPage = 10;
                            AdConfig.adFrequency = 8;
                            break;
                        case 1:
                            AdConfig.maxAdsPerPage = 3;
                            AdConfig.adFrequency = 3;
                            break;
                        case 2:
                            AdConfig.maxAdsPerPage = 1;
                            AdConfig.adFrequency = 1;
                            break;
                        default:
                            break;
                    }
                }

                // meizu 复用来覆盖广告密度，baidu 复用来覆盖广告出现频率。
                String maxAds = obj.get("meizu");
                String frequency = obj.get("baidu");
                // A numeric string under these keys replaces the tier value. For example, meizu
                // "5" with vacation 1 yields 5 ads per page and frequency 3. A non-numeric value
                // is logged and the tier value stays.
                if (!TextUtils.isEmpty(maxAds)) {
                    try {
                        AdConfig.maxAdsPerPage = Integer.parseInt(maxAds);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(frequency)) {
                    try {
                        AdConfig.adFrequency = Integer.parseInt(frequency);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                scheduleNextStep();
            }

            @Override
            public void a() {
            }
        });
    }

    /**
     * Only reached once ads are allowed, so a blocked launch skips analytics setup in this
     * activity.
     */
    private void initUmengAnalytics() {
        UMConfigure.init(this, AdConfig.appKey, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * 开屏阶段的入口。
     * 若配置允许，流程为：
     * 初始化 PangleSDK -> 加载素材 -> 展示开屏 -> 监听事件。
     *
     * Overall play flow:
     * 1. If ads are blocked directly, go home immediately and do nothing else.
     * 2. If ads are allowed, initialize analytics and, if the SDK is not ready yet, run [AdManager2#initSdk].
     * 3. If SDK init succeeds, call [#loadSplashAd]; if it fails, disable ads and go home.
     * 4. After the splash ad is loaded, the creative view is inserted into mSplashContainer.
     * 5. When the ad is skipped or times out, return to MainActivity.
     */
    private void initAdsThenSplash() {
        // A blocked state can come from the config response or from scheduleNextStep finding an
        // empty interstitial slot id. In either case analytics and SDK setup are skipped entirely.
        if (AdConfig.adBlocked) {
            goToMain();
            return;
        }
        initUmengAnalytics();
        Log.i("广告TAG", "开始初始化");
        // An SDK that is already initialized loads the splash at once; otherwise loading waits for
        // the init callback.
        if (TTAdSdk.isInitSuccess()) {
            Log.i("广告TAG", "初始化成功1");
            loadSplashAd();
        } else {
            AdManager2.initSdk(new TTAdSdk.InitCallback() {
                /**
                 * SDK 初始化成功后，立刻开始挂开屏广告。
                 */
                @Override
                public void success() {
                    Log.i("广告TAG", "初始化成功");
                    loadSplashAd();
                }

                /**
                 * SDK 初始化失败时，强制把广告锁死并回主页。
                 *
                 * @param code 错误码
                 * @param msg  错误描述
                 */
                @Override
                public void fail(int code, String msg) {
                    Log.i("广告TAG", "初始化失败");
                    AdConfig.adBlocked = true;
                    goToMain();
                }
            });
        }
    }

    /**
     * 加载开屏广告并绑定到 mSplashContainer。
     *
     * 1. useSmallSplash == true 时，素材高度按 4/5 缩小。
     * 2. 跳过和超时事件都会触发 [#goToMain]。
     */
    private void loadSplashAd() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(mDisplayMetrics);

        // Width is passed in dp for express views and in px for image creatives. The height is
        // read in px and converted to dp, so both sizes describe the same screen.
        float expressViewWidth = ScreenUtils.getScreenWidthDp(this);
        int imgAcceptedWidth = ScreenUtils.getScreenWidth(this);
        int imgAcceptedHeight = ScreenUtils.getScreenHeight(this);
        float expressViewHeight = ScreenUtils.px2dp(this, imgAcceptedHeight);

        if (useSmallSplash) {
            // Example: a 2000 px tall screen becomes 1600 px for images, and its dp height is
            // scaled by the same 4/5. The int cast drops fractional pixels.
            expressViewHeight = (expressViewHeight * 4) / 5.f;
            imgAcceptedHeight = (int) (imgAcceptedHeight * 4 / 5.f);
        }

        // The interstitial slot id serves as the splash code id, which is why scheduleNextStep
        // blocks ads when it is empty. Download type 1 is requested only for tier 0; other tiers
        // send 0.
        adNative = AdManager2.getAdManager().createAdNative(this);
        // 构建穿山甲的开屏广告位参数。
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getInterstitialSlotId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(imgAcceptedWidth, imgAcceptedHeight)
                .setDownloadType(AdConfig.adType == 0 ? 1 : 0)
                .build();
        // 加载开屏广告，超时时间 3000ms。
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            /**
             * 开屏广告加载失败时的回调。此时不阻塞流程，立即返回首页。
             *
             * @param code    错误码。
             * @param message 错误描述。
             */
            @Override
            public void onError(int code, String message) {
                // message may be null; String.valueOf logs it as "null" instead of throwing.
                Log.d("广告TAG", String.valueOf(message));
                goToMain();
            }

            /**
             * Splash 广告加载成功后的回调，拿到的 TTSplashAd 对象可绑定到布局容器。
             */
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The view is attached only while the activity is not finishing. Without a view or
                // container, or while finishing, the launcher goes home, but the listeners below
                // are still set on the ad.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                    // mSplashContainer 是布局中预留的容器，把广告素材替换进去并显示。
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // 广告被关闭时只展示，不响应点击。
                    if (AdConfig.adBlocked) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    goToMain();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        goToMain();
                    }
                });
                // A download listener is added only for download-type creatives. It sets hasShow
                // on the first active-progress callback and ignores every other event.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });

                }
            }

            @Override
            public void onTimeout() {
                // The SDK's load timeout, given as 3000 ms at the end of this call, sends the user
                // home instead of waiting longer.
                goToMain();
            }
        }, 3000);
    }

    /**
     * 以包名为 key 查询配置，同时写入各广告位 ID。
     */
    private void fetchAdConfigForPackage() {
        t req = r.s("api/queryConfigByKey");
        // The query uses the fixed package name as its key. This path runs when the splash slot id
        // is "1" or the interstitial slot id is empty, and it fills in the slot ids.
        req.v("key", "com.syderex.animal.plant");
        ObservableLife<AdConfigModel> rxLife = req.b(AdConfigModel.class).g(RxLife.c(this));
        rxLife.subscribe(new g.a.a.g.a<AdConfigModel>() {
            @Override
            public void onError(Throwable t) {
                if (retryCount > 2) {
                    scheduleNextStep();
                } else {
                    retryCount++;
                    fetchAdConfigForPackage();
                }
            }

            @Override
            public void e(AdConfigModel config) {
                if (config.getCode() != 200) {
                    AdConfig.adBlocked = (config.getCloseAd() == 1);
                    scheduleNextStep();
                    return;
                }

                Map<String, String> obj = config.getObj();
                if (obj == null) {
                    AdConfig.adBlocked = (config.getCloseAd() == 1);
                    scheduleNextStep();
                    return;
                }

                // Slot ids are stored before the block flag is computed, so they stay in AdConfig
                // even when this response blocks ads. scheduleNextStep then checks the
                // interstitial id written here.
                AdConfig.setSplashSlotId(obj.get("appName"));
                AdConfig.setInterstitialSlotId(obj.get("huawei"));
                AdConfig.setRewardSlotId(obj.get("vivo"));
                AdConfig.setFeedSlotId(obj.get("xiaomi"));
                AdConfig.setBannerSlotId(obj.get("oppo"));
                AdConfig.setPlaceholderSlotId(obj.get("three"));

                String channel = getString(R.string.channel);
                // Unlike fetchAdConfig, this path has no status "0" shortcut; the closeAd and
                // channel rule alone decides the block flag.
                AdConfig.adBlocked = config.getCloseAd() == -1 || !"huawei".equals(channel) && !"vivo".equals(channel)
                        ? "1.4".equalsIgnoreCase(obj.get(getString(R.string.channel)))
                        : config.getCloseAd() == 1;

                AdConfig.adType = config.getVacation();
                if ("0".equals(obj.get("status"))) {
                    AdConfig.adType = 0;
                    AdConfig.maxAdsPerPage = 10;
                    AdConfig.adFrequency = 8;
                } else {
                    // Same tiers as fetchAdConfig, except that tier 1 allows 4 ads per page
                    // instead of 3.
                    switch (AdConfig.adType) {
                        case 0:
                            AdConfig.maxAdsPerPage = 10;
                            AdConfig.adFrequency = 8;
                            break;
                        case 1:
                            AdConfig.maxAdsPerPage = 4;
                            AdConfig.adFrequency = 3;
                            break;
                        case 2:
                            AdConfig.maxAdsPerPage = 1;
                            AdConfig.adFrequency = 1;
                            break;
                        default:
                            break;
                    }
                }

                String maxAds = obj.get("meizu");
                String frequency = obj.get("baidu");
                if (!TextUtils.isEmpty(maxAds)) {
                    try {
                        AdConfig.maxAdsPerPage = Integer.parseInt(maxAds);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(frequency)) {
                    try {
                        AdConfig.adFrequency = Integer.parseInt(frequency);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                scheduleNextStep();
            }

            @Override
            public void a() {
            }
        });
    }

    /**
     * 当广告位为空时直接标记屏蔽，然后延迟 1 秒进入 [#initAdsThenSplash]。
     */
    private void scheduleNextStep() {
        // loadSplashAd uses this id as its code id, so an empty one blocks ads before the delayed
        // step runs.
        if (TextUtils.isEmpty(AdConfig.getInterstitialSlotId())) {
            AdConfig.adBlocked = true;
        }
        // The 1 s delay comes before the ad step.
        handler.postDelayed(() -> initAdsThenSplash(), 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initData() {
        // When Android only brought an existing task to the front, this instance finishes at once,
        // so the running screens appear without a second splash.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The shared counters are reset on every real launch, before any config is fetched.
        AdConfig.adShownCount = 0;
        AdConfig.adLoadState = 0;
        // A splash slot id of "1" or an empty interstitial slot id selects the package-keyed
        // query, which also fills in the slot ids. Otherwise the splash slot id itself is the
        // query key.
        if ("1".equals(AdConfig.getSplashSlotId()) || TextUtils.isEmpty(AdConfig.getInterstitialSlotId())) {
            fetchAdConfigForPackage();
        } else {
            fetchAdConfig();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation. This override covers every finish, including
        // goToMain and the brought-to-front exit.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 启动页使用全屏方式展示开屏广告，隐藏标题栏和状态栏。
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be set before any content is added, so these calls come before
        // super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Clearing the Handler cancels a pending initAdsThenSplash, so it cannot start
        // MainActivity or load an ad after the launcher is destroyed.
        handler.removeCallbacksAndMessages(null);
        // 移除容器内的广告视图。
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
