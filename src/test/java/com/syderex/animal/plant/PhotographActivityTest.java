/*
 * Robolectric tests of PhotographActivity: the plant and animal radios, picking an image from the
 * gallery, and the camera preview, tap-to-focus and shutter. start builds the screen and can first
 * register one back-facing camera "0" with the shadow CameraManager. settle then runs the
 * background loopers and the main looper so that camera callbacks and the UI work they post both
 * finish. Failures show a dialog containing 拍摄异常！, which assertTip finds by searching the dialog's
 * view tree.
 */
package com.syderex.animal.plant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syderex.animal.plant.activity.PhotographActivity;
import com.syderex.animal.plant.activity.RecognitionActivity;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PhotographActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the screen with TYPE 0 and hands its TextureView a surface, which Robolectric's TextureView never does. */
    private PhotographActivity start(boolean camera) {
        if (camera) {
            // Without this step, start(false) leaves the device with no camera at all.
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            ((ShadowCameraCharacteristics) Shadow.extract(c)).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", c);
        }
        Intent intent = new Intent(app, PhotographActivity.class).putExtra("TYPE", 0);
        PhotographActivity a = Robolectric.buildActivity(PhotographActivity.class, intent).setup().get();
        TextureView tv = a.findViewById(R.id.texture_view);
        // The preview surface is reported as 1080 by 1440.
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        settle();
        return a;
    }

    /** Runs the camera thread and then the main thread until both are idle. */
    private static void settle() {
        // Only live loopers other than main are idled. They run first so that whatever they post
        // to the main looper is handled by the idle that follows.
        for (Looper l : ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper() && l.getThread().isAlive()) shadowOf(l).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(View v, String text) {
        // contentEquals is used because getText returns a CharSequence, not necessarily a String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Draws the view onto a fresh shadow canvas and counts its rectangle draws: 1 while a focus
     * frame shows, 0 once it has been cleared.
     */
    private static int focusRects(View focus) {
        Canvas canvas = new Canvas();
        focus.draw(canvas);
        return shadowOf(canvas).getRectPaintHistoryCount();
    }

    private static void assertTip() {
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        assertTrue(shows(tip.getWindow().getDecorView(), "拍摄异常！"));
    }

    @Test
    public void typeRadioAndGalleryPickOpenRecognition() throws Exception {
        PhotographActivity a = start(false);
        RadioButton plant = a.findViewById(R.id.rb_type1), animal = a.findViewById(R.id.rb_type2);
        assertTrue(plant.isChecked());
        assertEquals(Typeface.DEFAULT_BOLD, plant.getTypeface());
        assertEquals(Typeface.DEFAULT, animal.getTypeface());
        // The checked radio's text is drawn 16 to 12 larger than the unchecked one.
        assertEquals(16f / 12f, plant.getTextSize() / animal.getTextSize(), 0.01f);

        a.findViewById(R.id.getlocal_img).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Uri uri = Uri.parse("content://media.test/images/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg));
        // The pick result carries the uri whose stream was registered above, so the screen reads
        // those bytes.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        settle();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecognitionActivity.class.getName(), next.getComponent().getClassName());
        // The screen copies the picked bytes unchanged to a file and passes its path as
        // PicturePath.
        assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(next.getStringExtra("PicturePath"))));
        // The screen closes itself once it has handed off to recognition.
        assertTrue(a.isFinishing());
    }

    @Test
    public void shutterWithoutCameraShowsTip() {
        PhotographActivity a = start(false);
        a.findViewById(R.id.shutterImg).performClick();
        settle();
        assertTip();
        // With no camera, the shutter only shows the tip: nothing is started and the screen stays
        // open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cameraPreviewFocusAndShutter() {
        PhotographActivity a = start(true);
        View focus = a.findViewById(R.id.imgFocus);
        // The touch lands at (200, 300) in the focus view's own coordinates.
        focus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        settle();
        assertEquals(1, focusRects(focus));
        // Robolectric's capture session never reports a capture result: the focus ends by its timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the focus timeout the frame is cleared, so nothing is painted.
        assertEquals(0, focusRects(focus));

        a.findViewById(R.id.shutterImg).performClick();
        settle();
        assertNull(ShadowDialog.getLatestDialog()); // the still capture went out to an open camera
        assertFalse(a.isFinishing());
        // No frame ever reaches the ImageReader under Robolectric, so the capture times out as a failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTip();
    }
}
