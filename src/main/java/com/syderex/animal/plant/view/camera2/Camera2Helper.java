/*
 * Drives the camera through a chain: the texture becoming available opens the device, the opened
 * device builds a preview request and a session holding the preview surface and a JPEG
 * ImageReader, and the configured session starts the repeating preview. Camera callbacks and image
 * saving run on the "camera2" HandlerThread, and results are posted to the main handler. Focus and
 * capture each settle through a flag and a timeout, so a late or repeated result is ignored.
 * releaseCamera closes the camera but keeps the thread, which only releaseThread stops.
 */
package com.syderex.animal.plant.view.camera2;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.syderex.animal.plant.App;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Camera2 preview on a TextureView, tap-to-focus and JPEG capture. The camera runs on its own
 * thread; callbacks come on the main thread.
 */
public class Camera2Helper {
    private static final int BACK = CameraCharacteristics.LENS_FACING_BACK;
    private static final int FRONT = CameraCharacteristics.LENS_FACING_FRONT;

    private final Activity activity;
    private final TextureView view;
    private final CameraManager manager;
    /**
     * main receives every listener callback. bg, built from the camera thread, receives the
     * camera, session, capture and image callbacks.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final HandlerThread thread = new HandlerThread("camera2");
    private final Handler bg;
    private SavePictureListner listener;
    /**
     * The lens in use. openCamera looks it up, and switchCamera flips it.
     */
    private int facing = BACK;
    /**
     * Set when the view's surface becomes available and cleared when it is destroyed. openCamera
     * does nothing without it.
     */
    private SurfaceTexture texture;
    /**
     * Fields written on the camera thread and read on the main thread are volatile, so each thread
     * sees the latest object.
     */
    private volatile CameraDevice device;
    private volatile CameraCaptureSession session;
    private volatile CaptureRequest.Builder preview;
    private volatile CameraCharacteristics chars;
    private volatile ImageReader reader;
    /**
     * The pending tap-to-focus callback. finishFocus takes and clears it, so a second finish finds
     * nothing to run.
     */
    private volatile Function0<Unit> focusDone;
    /**
     * Set by takePic and cleared by deliver or releaseCamera. It blocks a second capture and turns
     * late results into no-ops.
     */
    private boolean capturing;
    /**
     * Both timeouts are kept as fields so the same Runnable instances can be removed from the main
     * handler.
     */
    private final Runnable focusTimeout = this::finishFocus;
    private final Runnable captureTimeout = () -> deliver(null);

    public interface SavePictureListner {
        void onSavePictureSuccess(String path);

        void onSavePictureFail();
    }

    /**
     * The thread is started before bg is built from its looper. The texture listener is set before
     * the isAvailable check, so a surface that already exists is handled here and a later one
     * through the listener.
     */
    public Camera2Helper(Activity activity, TextureView textureView) {
        this.activity = activity;
        this.view = textureView;
        this.manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        thread.start();
        bg = new Handler(thread.getLooper());
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                texture = st;
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                // Returning true tells the view it may release the texture, since the camera no
                // longer draws to it.
                releaseCamera();
                texture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        if (view.isAvailable()) {
            texture = view.getSurfaceTexture();
            openCamera();
        }
    }

    public void setSavePictureListner(SavePictureListner listener) {
        this.listener = listener;
    }

    /**
     * Returns the first camera id whose lens faces the requested way, or null when none does or
     * the list cannot be read.
     */
    private String findCamera(int lensFacing) {
        try {
            for (String id : manager.getCameraIdList()) {
                Integer f = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (f != null && f == lensFacing) {
                    return id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void openCamera() {
        String id = findCamera(facing);
        // Returns early when there is no surface yet, a device is already open, or no camera faces
        // this way.
        if (texture == null || device != null || id == null) {
            return;
        }
        try {
            chars = manager.getCameraCharacteristics(id);
            // Photos take the largest JPEG size the camera lists; the preview keeps its default.
            StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
            // With listed sizes 4000x3000 (12,000,000 px) and 1920x1080 (2,073,600 px), 4000x3000
            // is chosen. Areas are compared as long values.
            Size jpeg = sizes == null || sizes.length == 0 ? new Size(1280, 720) : Collections.max(Arrays.asList(sizes),
                    (u, v) -> Long.compare((long) u.getWidth() * u.getHeight(), (long) v.getWidth() * v.getHeight()));
            // Up to two images may be held at once. saveImage takes the newest and closes it.
            reader = ImageReader.newInstance(jpeg.getWidth(), jpeg.getHeight(), ImageFormat.JPEG, 2);
            reader.setOnImageAvailableListener(this::saveImage, bg);
            // The device arrives in onOpened on the camera thread. A disconnect or an error closes
            // it and clears device, so a later openCamera can open it again.
            manager.openCamera(id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice d) {
                    device = d;
                    startPreview(d);
                }

                @Override
                public void onDisconnected(CameraDevice d) {
                    d.close();
                    device = null;
                }

                @Override
                public void onError(CameraDevice d, int error) {
                    d.close();
                    device = null;
                }
            }, bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPreview(CameraDevice d) {
        try {
            // A session accepts only the surfaces listed when it is created, so both the preview
            // surface and the reader surface are given here for later still captures.
            Surface surface = new Surface(texture);
            preview = d.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            preview.addTarget(surface);
            // Continuous picture focus keeps the preview sharp until a tap switches to a single
            // focus scan.
            preview.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            d.createCaptureSession(Arrays.asList(surface, reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    session = s;
                    // takePic and clickFocus find a session only after it is stored here.
                    repeat(s, preview);
                }

                // A failed configuration leaves session null. takePic then reports failure, and
                // clickFocus finishes at once.
                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                }
            }, bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Runs the preview request; a locked focus state ends a pending tap-to-focus. */
    private void repeat(CameraCaptureSession s, CaptureRequest.Builder builder) {
        try {
            s.setRepeatingRequest(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession cs, CaptureRequest request, TotalCaptureResult result) {
                    // Every preview frame is checked. After a START trigger, the AF state settles
                    // in one of the two locked states, whether or not focus succeeded.
                    Integer af = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (focusDone != null && af != null && (af == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            || af == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                        // Posted to main so the callback runs there. Repeated posts are harmless
                        // because finishFocus finds focusDone already null.
                        main.post(Camera2Helper.this::finishFocus);
                    }
                }
            }, bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focuses and meters around (x, y) of the view. The callback runs once on the main thread, when
     * focus locks, fails, or after 3 s.
     */
    public void clickFocus(float x, float y, Function0<Unit> callback) {
        // A new tap cancels the old timeout and replaces the old callback without running it.
        main.removeCallbacks(focusTimeout);
        focusDone = callback;
        main.postDelayed(focusTimeout, 3000);
        CameraCaptureSession s = session;
        CaptureRequest.Builder builder = preview;
        // Without a running session the callback runs at once on the calling thread.
        if (s == null || builder == null) {
            finishFocus();
            return;
        }
        try {
            Rect area = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (area != null) {
                // The tap is first normalised to the view: (540, 960) on a 1080x1920 view gives
                // (0.5, 0.5). The weight is one below the maximum.
                MeteringRectangle[] regions = {new MeteringRectangle(meteringRect(area, x / view.getWidth(), y / view.getHeight()),
                        MeteringRectangle.METERING_WEIGHT_MAX - 1)};
                // A region is set only when the camera supports at least one region of that kind.
                if (max(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
                    builder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
                }
                if (max(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
                    builder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
                }
            }
            // AUTO mode with a START trigger runs a single focus scan. The trigger is sent once
            // through capture and then set back to IDLE before the repeating request resumes, so
            // it does not fire again on every frame.
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            s.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureFailed(CameraCaptureSession cs, CaptureRequest request, CaptureFailure failure) {
                    main.post(Camera2Helper.this::finishFocus);
                }
            }, bg);
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            // builder is the same object as preview, so the repeating preview keeps AUTO mode and
            // the chosen regions after the tap.
            repeat(s, builder);
        } catch (Exception e) {
            e.printStackTrace();
            finishFocus();
        }
    }

    /** The sensor area around the view point (nx, ny), each 0..1, turned by the sensor's orientation. */
    private Rect meteringRect(Rect area, float nx, float ny) {
        // The front lens mirrors the image, so x is flipped before rotating.
        if (facing == FRONT) {
            nx = 1 - nx;
        }
        Integer orientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Each 90 degrees of sensor orientation turns the point a quarter turn, so (nx, ny)
        // becomes (ny, 1 - nx). With orientation 90, a tap at (0.2, 0.3) becomes (0.3, 0.8).
        for (int i = (orientation == null ? 0 : orientation) / 90; i > 0; i--) {
            float t = nx;
            nx = ny;
            ny = 1 - t;
        }
        // The box's half-side is a tenth of the shorter sensor side, clamped to the array. With
        // area 0,0 to 4000x3000 and point (0.3, 0.8): r is 300, the centre is (1200, 2400), and
        // the box is (900, 2100, 1500, 2700).
        int r = Math.min(area.width(), area.height()) / 10;
        int cx = area.left + (int) (nx * area.width());
        int cy = area.top + (int) (ny * area.height());
        return new Rect(Math.max(area.left, cx - r), Math.max(area.top, cy - r),
                Math.min(area.right, cx + r), Math.min(area.bottom, cy + r));
    }

    private int max(CameraCharacteristics.Key<Integer> key) {
        Integer value = chars.get(key);
        // A missing key counts as 0, meaning the feature is absent.
        return value == null ? 0 : value;
    }

    /**
     * The timeout is removed and focusDone is cleared before the callback is invoked. Whichever
     * comes first of lock, failure, timeout or release does the finishing, and later calls do
     * nothing.
     */
    private void finishFocus() {
        main.removeCallbacks(focusTimeout);
        Function0<Unit> callback = focusDone;
        focusDone = null;
        if (callback != null) {
            callback.invoke();
        }
    }

    /** Reopens on the other lens; stays on the current one when the device has no other. */
    public void switchCamera() {
        int next = facing == BACK ? FRONT : BACK;
        if (findCamera(next) == null) {
            return;
        }
        // facing changes before openCamera so that it looks up the new lens.
        facing = next;
        // The release has to come first, because openCamera returns early while a device is still
        // set.
        releaseCamera();
        openCamera();
    }

    /** Takes a still picture; it ends in onSavePictureSuccess or, also after 10 s, onSavePictureFail. */
    public void takePic() {
        CameraCaptureSession s = session;
        CameraDevice d = device;
        CaptureRequest.Builder p = preview;
        // While a capture is in progress, a further call returns with no callback.
        if (capturing) {
            return;
        }
        // Without a running session the failure is still reported, posted to the main thread.
        if (s == null || d == null || p == null || reader == null) {
            fail();
            return;
        }
        capturing = true;
        // If no image or failure arrives within 10 s, the timeout ends the capture as failed.
        main.postDelayed(captureTimeout, 10000);
        try {
            CaptureRequest.Builder builder = d.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(reader.getSurface());
            // Copies the preview's current focus mode, so after a tap the still keeps AUTO mode.
            builder.set(CaptureRequest.CONTROL_AF_MODE, p.get(CaptureRequest.CONTROL_AF_MODE));
            Integer sensor = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // getRotation gives 0 to 3 quarter turns, and multiplying by 90 turns that into
            // degrees.
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            // Example: sensor 90 on the back lens at display rotation 1 gives (90 + 90 + 360) %
            // 360 = 180. The front lens with the same values gives (90 - 90 + 360) % 360 = 0.
            // Adding 360 keeps a negative sum in range.
            builder.set(CaptureRequest.JPEG_ORIENTATION, ((sensor == null ? 0 : sensor) + (facing == FRONT ? -rotation : rotation) + 360) % 360);
            s.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureFailed(CameraCaptureSession cs, CaptureRequest request, CaptureFailure failure) {
                    main.post(() -> deliver(null));
                }
            }, bg);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception before the capture is queued ends the capture at once, on the calling
            // thread.
            deliver(null);
        }
    }

    /** On the camera thread: writes the JPEG bytes to a new file in the pictures folder. */
    private void saveImage(ImageReader r) {
        String path = null;
        // acquireLatestImage drops older images. Closing the image frees the reader for the next
        // one, and a null image throws inside the try, which reports failure.
        try (Image image = r.acquireLatestImage()) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            // Each picture gets a new file named with the current millisecond.
            File file = new File(App.getContext().getPicturesPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = path;
        // Posted on failure too, so deliver always settles the capture. result is a final copy for
        // the lambda.
        main.post(() -> deliver(result));
    }

    private void deliver(String path) {
        // Drops results that arrive after a timeout, a release or an earlier delivery, so each
        // takePic leads to at most one listener call.
        if (!capturing) {
            return;
        }
        capturing = false;
        main.removeCallbacks(captureTimeout);
        if (path == null) {
            fail();
        } else if (listener != null) {
            listener.onSavePictureSuccess(path);
        }
    }

    private void fail() {
        // Posted so the listener runs on the main thread, after the current call has returned.
        main.post(() -> {
            if (listener != null) {
                listener.onSavePictureFail();
            }
        });
    }

    /** Closes the camera; a capture in flight is dropped without a callback and a pending focus ends. */
    public void releaseCamera() {
        // Clearing capturing first turns any late image or timeout into a no-op.
        capturing = false;
        main.removeCallbacks(captureTimeout);
        finishFocus();
        if (session != null) {
            session.close();
        }
        if (device != null) {
            device.close();
        }
        if (reader != null) {
            reader.close();
        }
        // Clearing the fields lets openCamera run again and makes takePic and clickFocus see no
        // camera.
        session = null;
        device = null;
        reader = null;
        preview = null;
    }

    public void releaseThread() {
        // quitSafely lets already queued camera messages run before the thread stops.
        thread.quitSafely();
    }
}
