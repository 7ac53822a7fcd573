/*
 * A single Robolectric test that drives the setting buttons of MainActivity. The feedback button
 * leads to FeedbackActivity, whose submit shows a toast and finishes it. Each of the two privacy
 * buttons opens PrivacyActivity with a title and a bundled HTML asset. Once that page finishes
 * loading, the activity runs a JavaScript call. The test also reads the assets to check that both
 * pages include names.js and that names.js defines the functions they rely on.
 */
package com.syderex.animal.plant;

import static com.syderex.animal.plant.TestSupport.awaitStarted;
import static com.syderex.animal.plant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.syderex.animal.plant.activity.FeedbackActivity;
import com.syderex.animal.plant.activity.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Reads the whole asset as UTF-8; the try-with-resources closes the stream even if reading
     * fails.
     */
    private static String read(Context context, String asset) throws Exception {
        try (InputStream in = context.getAssets().open(asset)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void feedbackAndTheTwoPagesOpenFromSetting() throws Exception {
        // Sets the ad configuration to a fresh, ad-blocked state so no ad dialog gets in the way
        // of the clicks.
        TestSupport.resetAds(true, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition holds at once, so this is a single 50 ms pass of the main looper that lets
        // work posted during start-up run before the clicks.
        waitFor(() -> true);

        main.findViewById(R.id.feedbackButton).performClick();
        // Robolectric only records the started intent, so the test builds FeedbackActivity itself
        // from that intent.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, awaitStarted(FeedbackActivity.class)).setup().get();
        feedback.findViewById(R.id.ivSubmit).performClick();
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        // pages and buttons are matched by index: type 0 is the privacy policy, type 1 the user
        // agreement.
        String[][] pages = {{"隐私政策", "privacy_policy.html"}, {"用户协议", "user_agreement.html"}};
        int[] buttons = {R.id.privacyType0Button, R.id.privacyType1Button};
        for (int type = 0; type < 2; type++) {
            main.findViewById(buttons[type]).performClick();
            Intent intent = awaitStarted(PrivacyActivity.class);
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            assertEquals(pages[type][0], ((QMUITopBarLayout) privacy.findViewById(R.id.topBar)).getTitleView().getText().toString());
            WebView web = privacy.findViewById(R.id.webView);
            ShadowWebView shadow = shadowOf(web);
            assertEquals("file:///android_asset/" + pages[type][1], shadow.getLastLoadedUrl());

            // ShadowWebView loads nothing, so the test calls the app's
            // WebViewClient.onPageFinished itself to trigger the script call.
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
            assertEquals("textModify('识物百科')", shadow.getLastEvaluatedJavascript());
            assertTrue(read(privacy, pages[type][1]).contains("<script src=\"names.js\"></script>"));
        }
        // Any context reads the same assets; the feedback activity is simply one at hand.
        String script = read(feedback, "names.js");
        assertTrue(script.contains("function setCompany(") && script.contains("function textModify("));
    }
}
