/*
 * Robolectric tests for RecognitionActivity. Each test starts the activity with a picture path in
 * the "PicturePath" extra. It then uses waitFor to run the main looper and background work until a
 * result list or a tip dialog appears, and checks what is shown. Before each test, setUp resets
 * the ad settings and starts the stub server that the app's requests go to. The server is stopped
 * after each test.
 */
package com.syderex.animal.plant;

import static com.syderex.animal.plant.TestSupport.awaitStarted;
import static com.syderex.animal.plant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.syderex.animal.plant.activity.BaikeActivity;
import com.syderex.animal.plant.activity.RecognitionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // A config that blocks ads lets recognition run.
        TestSupport.resetAds(true, 0);
        server = TestSupport.startServer();
        // Clears dialogs left by earlier tests, so getLatestDialog and getShownDialogs().get(0)
        // below see only this test's dialogs.
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        // A delay of 0 frees the port at once for the next test.
        server.stop(0);
    }

    private static RecognitionActivity recognize(String path) {
        // setup() runs the activity through create, start and resume, so recognition has begun
        // when this returns, but its result arrives later.
        return Robolectric.buildActivity(RecognitionActivity.class, new Intent().putExtra("PicturePath", path)).setup().get();
    }

    @Test
    public void aPictureIsRecognisedAndAResultOpensItsDescription() throws Exception {
        // This is a 40 x 30 picture: columns 0 to 29 get the first colour and columns 30 to 39 the
        // second, which is 900 of its 1200 pixels against 300.
        BufferedImage leaf = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                leaf.setRGB(x, y, x < 30 ? 0x2E9D32 : 0x1E60E5);
            }
        }
        // Written to the app's cache dir, so the path handed to the activity points at a file the
        // app can read.
        File picture = new File(App.getContext().getCacheDir(), "leaf.png");
        ImageIO.write(leaf, "png", picture);

        RecognitionActivity activity = recognize(picture.getPath());
        RecyclerView list = activity.findViewById(R.id.recyclerRecognition);
        // Recognition is asynchronous, so this loops until the adapter holds at least one row,
        // failing after 10 seconds.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Without a layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition(0) would return null.
        TestSupport.layout(list, 1080, 1200);
        TextView keyword = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvKeyword);
        assertEquals("绿色植物", keyword.getText().toString());

        // Clicking the first row should start BaikeActivity; awaitStarted fails if another
        // activity is started first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        String description = awaitStarted(BaikeActivity.class).getStringExtra("Content");
        assertTrue(description, description.contains("75"));
    }

    @Test
    public void failuresShowTheirTips() throws Exception {
        // The file is never created, so the activity must report a file error.
        recognize(new File(App.getContext().getCacheDir(), "missing.jpg").getPath());
        waitFor(() -> TestSupport.dialogTexts().contains("文件错误"));
        // The first dialog shown since setUp is checked to be hidden once the tip appears.
        assertFalse("loading hidden", ShadowDialog.getShownDialogs().get(0).isShowing());

        File notAnImage = new File(App.getContext().getCacheDir(), "note.jpg");
        // The bytes are text, not an image, so recognition must give the no-result tip and an
        // empty list.
        Files.write(notAnImage.toPath(), "not a picture".getBytes());
        RecognitionActivity rejected = recognize(notAnImage.getPath());
        waitFor(() -> TestSupport.dialogTexts().contains("未识别到相关结果"));
        assertEquals(0, ((RecyclerView) rejected.findViewById(R.id.recyclerRecognition)).getAdapter().getItemCount());

        // With no picture path extra at all, the activity finishes straight away.
        assertTrue(Robolectric.buildActivity(RecognitionActivity.class).setup().get().isFinishing());
    }
}
