/*
 * Robolectric tests of MainActivity's five bottom tabs, its banners and full-screen ads, and the
 * camera permission flow from the home page. Views are driven by synthetic touches or
 * performClick, and each action is followed by waitFor. Results are read from the pager, the
 * resumed fragment, shadow dialogs and the intents that TestSupport captures. Each test sets the
 * ad state through TestSupport.resetAds, and the class runs in Robolectric's native graphics mode.
 */
package com.syderex.animal.plant;

import static com.syderex.animal.plant.TestSupport.awaitStarted;
import static com.syderex.animal.plant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.syderex.animal.plant.activity.PhotographActivity;
import com.syderex.animal.plant.ad.AdConfig;
import com.syderex.animal.plant.fragment.HomeFragment;
import com.syderex.animal.plant.fragment.MessageFragment;
import com.syderex.animal.plant.fragment.SettingFragment;
import com.syderex.animal.plant.fragment.Tab2Fragment;
import com.syderex.animal.plant.fragment.Tab3Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        return main;
    }

    /**
     * Walks the view tree depth first and collects tab views in child order. It does not look
     * inside a tab view once it finds one.
     */
    private static List<View> tabViews(View view) {
        List<View> out = new ArrayList<>();
        if (view instanceof QMUITabView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(tabViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down at (1, 1) and an up 20 ms later form a short tap near the view's top-left corner,
        // not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void fiveTabsEachShowItsPageAndThePagerDoesNotSwipe() throws Exception {
        TestSupport.resetAds(true, 0);
        MainActivity main = start();
        QMUITabSegment tabs = main.findViewById(R.id.tabSegment);
        QMUIViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, tabs.getTabCount());
        List<View> views = tabViews(tabs);
        assertEquals(5, views.size());
        Class<?>[] pages = {HomeFragment.class, Tab2Fragment.class, Tab3Fragment.class, MessageFragment.class, SettingFragment.class};
        // The loop runs from the last tab back to the first, so the final tap returns to tab 0
        // after leaving it.
        for (int i = 4; i >= 0; i--) {
            assertNotNull(tabs.getTab(i).getTabIcon());
            tap(views.get(i));
            waitFor(() -> true);
            assertEquals(i, pager.getCurrentItem());
            // The resumed fragment is taken as the page that is actually showing.
            assertEquals(pages[i], main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.isResumed()).findFirst().get().getClass());
        }
        // The pager refuses the touch, so a swipe cannot change pages.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // With ads off, no banner is added.
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.bannerContainer)).getChildCount());
        TestSupport.savePng(main, "main");
    }

    @Test
    public void adsOnShowTwoBannersAndFullScreenAdsByFrequencyAndDensity() {
        TestSupport.resetAds(false, 1);
        AdConfig.adFrequency = 2;
        // An ad is shown on one tap in two, with two ads at most, which gives the expected pattern
        // true, false, true, false, false.
        AdConfig.maxAdsPerPage = 2;
        // Both permissions are granted up front, so a tap goes to the ad or the camera without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        MainActivity main = start();
        assertEquals(1, ((FrameLayout) main.findViewById(R.id.bannerContainer)).getChildCount());
        assertEquals(1, ((FrameLayout) main.findViewById(R.id.secondAdContainer)).getChildCount());

        // One in two taps shows an ad, two at most; the camera opens only once it is closed.
        for (boolean adExpected : new boolean[]{true, false, true, false, false}) {
            ShadowDialog.reset();
            main.findViewById(R.id.imageType2).performClick();
            waitFor(() -> true);
            Dialog ad = ShadowDialog.getLatestDialog();
            // ShadowDialog.reset clears the latest dialog, so null here means this tap showed
            // none.
            assertEquals(adExpected, ad != null && ad.isShowing());
            if (adExpected) {
                assertTrue(TestSupport.dialogTexts().contains("全屏广告"));
                assertNull(TestSupport.nextStarted());
                ad.dismiss();
            }
            // Every tap on imageType2 ends in the camera screen with TYPE 2, whether or not an ad
            // came first.
            assertEquals(2, awaitStarted(PhotographActivity.class).getIntExtra("TYPE", -1));
        }
    }

    @Test
    public void homeAsksForCameraThenOpensItAtOnceWithAdsOff() {
        TestSupport.resetAds(true, 0);
        MainActivity main = start();
        main.findViewById(R.id.imageType0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The runtime permission request is recorded as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", TestSupport.nextStarted().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent camera = awaitStarted(PhotographActivity.class);
        // imageType0 opens the camera with TYPE 0.
        assertEquals(0, camera.getIntExtra("TYPE", -1));
    }
}
