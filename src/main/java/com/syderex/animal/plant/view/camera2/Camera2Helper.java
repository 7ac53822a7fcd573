package com.syderex.animal.plant.view.camera2;

import android.app.Activity;
import android.content.Context;
import android.graphics.*;
import android.hardware.camera2.*;
import android.hardware.camera2.params.*;
import android.media.*;
import android.os.*;
import android.util.Size;
import android.view.*;

import com.syderex.animal.plant.App;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Camera2 preview on a TextureView, tap-to-focus and JPEG capture; callbacks come on the main thread. */
public class Camera2Helper {
    public interface SavePictureListner {
        void onSavePictureSuccess(String path);
        void onSavePictureFail();
    }

    private static final int BACK = CameraCharacteristics.LENS_FACING_BACK, FRONT = CameraCharacteristics.LENS_FACING_FRONT;
    private final Activity activity;
    private final TextureView view;
    private final CameraManager manager;
    private final Handler main = new Handler(Looper.getMainLooper()), bg;
    private final HandlerThread thread = new HandlerThread("camera2");
    private SavePictureListner listener;
    private int facing = BACK;
    private SurfaceTexture texture;
    private volatile CameraDevice device;
    private volatile CameraCaptureSession session;
    private volatile CaptureRequest.Builder preview;
    private volatile CameraCharacteristics chars;
    private volatile ImageReader reader;
    private volatile Function0<Unit> focusDone;
    private boolean capturing;
    private final Runnable focusTimeout = this::finishFocus, captureTimeout = () -> deliver(null);

    public Camera2Helper(Activity activity, TextureView textureView) {
        this.activity = activity;
        view = textureView;
        manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        thread.start();
        bg = new Handler(thread.getLooper());
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) { texture = st; openCamera(); }
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) { }
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) { releaseCamera(); texture = null; return true; }
            public void onSurfaceTextureUpdated(SurfaceTexture st) { }
        });
        if (view.isAvailable()) { texture = view.getSurfaceTexture(); openCamera(); }
    }

    public void setSavePictureListner(SavePictureListner listener) { this.listener = listener; }

    private String findCamera(int lensFacing) {
        try {
            for (String id : manager.getCameraIdList()) {
                Integer f = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (f != null && f == lensFacing) return id;
            }
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    private void openCamera() {
        String id = findCamera(facing);
        if (texture == null || device != null || id == null) return;
        try {
            chars = manager.getCameraCharacteristics(id);
            // The preview keeps the camera's default size (the nearest supported one up to 1080p); JPEGs the largest.
            StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
            Size j = sizes == null || sizes.length == 0 ? new Size(1280, 720) : Collections.max(Arrays.asList(sizes),
                    (u, v) -> Long.compare((long) u.getWidth() * u.getHeight(), (long) v.getWidth() * v.getHeight()));
            reader = ImageReader.newInstance(j.getWidth(), j.getHeight(), ImageFormat.JPEG, 2);
            reader.setOnImageAvailableListener(this::saveImage, bg);
            manager.openCamera(id, new CameraDevice.StateCallback() {
                public void onOpened(CameraDevice d) { device = d; startPreview(d); }
                public void onDisconnected(CameraDevice d) { d.close(); device = null; }
                public void onError(CameraDevice d, int error) { d.close(); device = null; }
            }, bg);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void startPreview(CameraDevice d) {
        try {
            Surface surface = new Surface(texture);
            preview = d.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            preview.addTarget(surface);
            preview.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            d.createCaptureSession(Arrays.asList(surface, reader.getSurface()), new CameraCaptureSession.StateCallback() {
                public void onConfigured(CameraCaptureSession s) { session = s; repeat(s, preview); }
                public void onConfigureFailed(CameraCaptureSession s) { }
            }, bg);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void repeat(CameraCaptureSession s, CaptureRequest.Builder b) {
        try {
            s.setRepeatingRequest(b.build(), new CameraCaptureSession.CaptureCallback() {
                public void onCaptureCompleted(CameraCaptureSession cs, CaptureRequest r, TotalCaptureResult result) {
                    Integer af = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (focusDone != null && af != null && (af == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            || af == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) main.post(Camera2Helper.this::finishFocus);
                }
            }, bg);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /** Focuses and meters around (x, y) of the view; the callback runs once on the main thread, also on failure. */
    public void clickFocus(float x, float y, Function0<Unit> callback) {
        main.removeCallbacks(focusTimeout);
        focusDone = callback;
        main.postDelayed(focusTimeout, 3000);
        CameraCaptureSession s = session;
        CaptureRequest.Builder b = preview;
        if (s == null || b == null) { finishFocus(); return; }
        try {
            Rect area = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (area != null) {
                float nx = x / view.getWidth(), ny = y / view.getHeight(), t;
                if (facing == FRONT) nx = 1 - nx;
                Integer o = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
                for (int i = (o == null ? 0 : o) / 90; i > 0; i--) { t = nx; nx = ny; ny = 1 - t; }
                int r = Math.min(area.width(), area.height()) / 10;
                int cx = area.left + (int) (nx * area.width()), cy = area.top + (int) (ny * area.height());
                MeteringRectangle[] m = {new MeteringRectangle(new Rect(Math.max(area.left, cx - r), Math.max(area.top, cy - r),
                        Math.min(area.right, cx + r), Math.min(area.bottom, cy + r)), MeteringRectangle.METERING_WEIGHT_MAX - 1)};
                if (max(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) b.set(CaptureRequest.CONTROL_AF_REGIONS, m);
                if (max(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) b.set(CaptureRequest.CONTROL_AE_REGIONS, m);
            }
            b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            b.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            s.capture(b.build(), new CameraCaptureSession.CaptureCallback() {
                public void onCaptureFailed(CameraCaptureSession cs, CaptureRequest r, CaptureFailure f) { main.post(Camera2Helper.this::finishFocus); }
            }, bg);
            b.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            repeat(s, b);
        } catch (Exception e) {
            e.printStackTrace();
            finishFocus();
        }
    }

    private int max(CameraCharacteristics.Key<Integer> key) {
        Integer v = chars.get(key);
        return v == null ? 0 : v;
    }

    private void finishFocus() {
        main.removeCallbacks(focusTimeout);
        Function0<Unit> cb = focusDone;
        focusDone = null;
        if (cb != null) cb.invoke();
    }

    /** Reopens on the other lens; stays on the current one when the device has no other. */
    public void switch_() {
        int next = facing == BACK ? FRONT : BACK;
        if (findCamera(next) == null) return;
        facing = next;
        releaseCamera();
        openCamera();
    }

    public void takePic() {
        CameraCaptureSession s = session;
        CameraDevice d = device;
        CaptureRequest.Builder p = preview;
        if (capturing) return;
        if (s == null || d == null || p == null || reader == null) { fail(); return; }
        capturing = true;
        main.postDelayed(captureTimeout, 10000);
        try {
            CaptureRequest.Builder b = d.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            b.addTarget(reader.getSurface());
            b.set(CaptureRequest.CONTROL_AF_MODE, p.get(CaptureRequest.CONTROL_AF_MODE));
            Integer sensor = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            b.set(CaptureRequest.JPEG_ORIENTATION, ((sensor == null ? 0 : sensor) + (facing == FRONT ? -rotation : rotation) + 360) % 360);
            s.capture(b.build(), new CameraCaptureSession.CaptureCallback() {
                public void onCaptureFailed(CameraCaptureSession cs, CaptureRequest r, CaptureFailure f) { main.post(() -> deliver(null)); }
            }, bg);
        } catch (Exception e) {
            e.printStackTrace();
            deliver(null);
        }
    }

    /** On the camera thread: writes the JPEG bytes to a new file in the pictures folder. */
    private void saveImage(ImageReader r) {
        String path = null;
        try (Image image = r.acquireLatestImage()) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            File file = new File(App.getContext().getPicturesPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) { out.write(bytes); }
            path = file.getAbsolutePath();
        } catch (Exception e) { e.printStackTrace(); }
        String result = path;
        main.post(() -> deliver(result));
    }

    private void deliver(String path) {
        if (!capturing) return;
        capturing = false;
        main.removeCallbacks(captureTimeout);
        if (path == null) fail();
        else if (listener != null) listener.onSavePictureSuccess(path);
    }

    private void fail() {
        main.post(() -> { if (listener != null) listener.onSavePictureFail(); });
    }

    /** Closes the camera; a capture in flight is dropped without a callback and a pending focus ends. */
    public void releaseCamera() {
        capturing = false;
        main.removeCallbacks(captureTimeout);
        finishFocus();
        if (session != null) session.close();
        if (device != null) device.close();
        if (reader != null) reader.close();
        session = null;
        device = null;
        reader = null;
        preview = null;
    }

    public void releaseThread() { thread.quitSafely(); }
}
