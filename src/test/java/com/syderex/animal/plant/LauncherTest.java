/*
 * Robolectric tests of LauncherActivity's startup. The activity asks a local HTTP server started
 * by TestSupport for the ad config and writes it into AdConfig's static fields. It then either
 * shows a splash in splash_container or goes straight to MainActivity. The splash slot id set
 * before each launch picks the server's answer, as the keys of the JSON written in configRules
 * show. Each test gets a fresh server and ad state, and tearDown stops the server and drops the
 * stub.config property.
 */
package com.syderex.animal.plant;

import static com.syderex.animal.plant.TestSupport.awaitStarted;
import static com.syderex.animal.plant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.syderex.animal.plant.activity.LauncherActivity;
import com.syderex.animal.plant.ad.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds(false, 0);
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The config file path must not carry over into the next test's server.
        System.clearProperty("stub.config");
    }

    private static LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @Test
    public void blockingConfigGoesStraightHome() {
        AdConfig.setSplashSlotId("887000002");
        LauncherActivity launcher = launch();
        awaitStarted(MainActivity.class);
        assertTrue(AdConfig.adBlocked);
        // When ads are blocked, the splash container stays empty.
        assertEquals(0, ((FrameLayout) launcher.findViewById(R.id.splash_container)).getChildCount());
    }

    @Test
    public void allowingConfigShowsTheSplashThenGoesHome() {
        AdConfig.setSplashSlotId("887000001");
        LauncherActivity launcher = launch();
        FrameLayout splash = launcher.findViewById(R.id.splash_container);
        waitFor(() -> splash.getChildCount() == 1);
        assertFalse(AdConfig.adBlocked);
        // While the splash is showing, nothing has been started yet.
        assertNull(TestSupport.nextStarted());
        // Tier 1, then the meizu and baidu overrides.
        assertEquals(1, AdConfig.adType);
        assertEquals(10, AdConfig.maxAdsPerPage);
        assertEquals(1, AdConfig.adFrequency);
        awaitStarted(MainActivity.class);
    }

    @Test
    public void packageKeyFillsTheSlotIds() {
        AdConfig.setSplashSlotId("1");
        launch();
        // Slot id "1" is replaced asynchronously by the ids from the answer, so the test polls
        // until the splash id changes.
        waitFor(() -> "887000001".equals(AdConfig.getSplashSlotId()));
        assertEquals("947000001", AdConfig.getInterstitialSlotId());
        assertEquals("947000002", AdConfig.getRewardSlotId());
        assertEquals("947000003", AdConfig.getFeedSlotId());
        assertEquals("947000004", AdConfig.getBannerSlotId());
        assertEquals(4, AdConfig.maxAdsPerPage);
        assertEquals(3, AdConfig.adFrequency);
        awaitStarted(MainActivity.class);
    }

    @Test
    public void serverDownTriesThreeTimesThenGoesOn() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            tries.incrementAndGet();
            // Every request gets a 503 with no body, and each one is counted.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        // The api.host property points the launcher's requests at this failing server.
        System.setProperty("api.host", "http://127.0.0.1:" + down.getAddress().getPort());
        try {
            launch();
            awaitStarted(MainActivity.class);
            // Three requests means one first try and two retries before the launcher gives up and
            // opens MainActivity.
            assertEquals(3, tries.get());
        } finally {
            down.stop(0);
        }
    }

    @Test
    public void configRules() throws Exception {
        File config = File.createTempFile("config", ".json");
        Files.write(config.toPath(), ("{"
                + "\"review\":{\"code\":200,\"closeAd\":0,\"vacation\":2,\"obj\":{\"status\":\"0\",\"huawei\":\"1.4\"}},"
                + "\"badNumbers\":{\"code\":200,\"closeAd\":-1,\"vacation\":2,\"obj\":{\"status\":\"1\",\"meizu\":\"x\",\"baidu\":\"y\"}},"
                + "\"failed\":{\"code\":500,\"closeAd\":1}"
                + "}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.config", config.getPath());
        server.stop(0);
        // The server is restarted after the property is set, so the answers come from this file,
        // keyed by slot id.
        server = TestSupport.startServer();

        // Status "0" with the channel's entry "1.4" blocks ads and forces tier 0.
        AdConfig.setSplashSlotId("review");
        launch();
        awaitStarted(MainActivity.class);
        assertTrue(AdConfig.adBlocked);
        assertEquals(0, AdConfig.adType);
        assertEquals(10, AdConfig.maxAdsPerPage);
        // Tier 0 here gives 10 ads per page and a frequency of 8.
        assertEquals(8, AdConfig.adFrequency);

        // closeAd -1 falls back to the "1.4" entry; unparsable overrides keep the tier's values.
        TestSupport.resetAds(false, 0);
        AdConfig.setSplashSlotId("badNumbers");
        launch();
        // On this path the splash is shown before going home, so the test waits for the tier to be
        // applied instead of for MainActivity.
        waitFor(() -> AdConfig.adType == 2);
        assertFalse(AdConfig.adBlocked);
        // Because "x" and "y" cannot be parsed, tier 2's values stay: 1 ad per page and a
        // frequency of 1.
        assertEquals(1, AdConfig.maxAdsPerPage);
        assertEquals(1, AdConfig.adFrequency);
        awaitStarted(MainActivity.class);

        // A failed answer only takes closeAd.
        TestSupport.resetAds(false, 0);
        AdConfig.setSplashSlotId("failed");
        launch();
        awaitStarted(MainActivity.class);
        // Code 500 with closeAd 1 still blocks ads and leaves tier 0.
        assertTrue(AdConfig.adBlocked);
        assertEquals(0, AdConfig.adType);
    }
}
