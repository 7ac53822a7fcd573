/*
 * Shows a camera screen that captures or picks a photo and passes its path to RecognitionActivity.
 * initViews wires the top bar, a three-way type selector whose first choice comes from the TYPE
 * extra, a banner ad, a picture picker and a Camera2Helper drawing into texture_view. The shutter
 * path reports back through onSavePictureSuccess and the gallery path through the picker callback,
 * and both start RecognitionActivity and finish this screen. Views are reached through
 * findCachedView, which remembers findViewById results, and onDestroy releases the camera helper.
 */
package com.syderex.animal.plant.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.ad.AdActivity;
import com.syderex.animal.plant.entity.PickerMediaParameter;
import com.syderex.animal.plant.entity.PickerMediaResult;
import com.syderex.animal.plant.view.PickerMediaContract;
import com.syderex.animal.plant.view.camera2.Camera2Helper;
import com.syderex.animal.plant.view.camera2.CameraFocusView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

@SuppressLint("all")
public final class PhotographActivity extends AdActivity implements Camera2Helper.SavePictureListner {
    /**
     * Created in initViews over texture_view with this activity as its save listener. It is null
     * before then, which is why the click handlers check it.
     */
    private Camera2Helper cameraHelper;
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;
    /**
     * Maps view ids to views already looked up; findCachedView creates it on first use.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photograph;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).setTitle("拍照识别");

        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PhotographActivity.this.finish();
            }
        });
        ((RadioGroup) findCachedView(R.id.typeGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int i) {
                // All three type buttons fall through to the same restyle, so any change updates
                // every button: the checked one becomes 16 sp bold and the others 12 sp regular.
                switch (i) {
                    case R.id.rb_type1:
                    case R.id.rb_type2:
                    case R.id.rb_type3:
                        RadioButton rb_type1 = (RadioButton) findCachedView(R.id.rb_type1);
                        updateRadioButtonStyle(PhotographActivity.this, rb_type1);
                        RadioButton rb_type2 = (RadioButton) findCachedView(R.id.rb_type2);
                        updateRadioButtonStyle(PhotographActivity.this, rb_type2);
                        RadioButton rb_type3 = (RadioButton) findCachedView(R.id.rb_type3);
                        updateRadioButtonStyle(PhotographActivity.this, rb_type3);
                    default:
                }
            }
        });

        // The check listener is registered first, so this initial setChecked already applies the
        // styles. With no TYPE extra the default 1 checks rb_type2; values outside 0 to 2 leave
        // the buttons as the layout declares them.
        switch (getIntent().getIntExtra("TYPE", 1)) {
            case 0:
                RadioButton rb_type1 = (RadioButton) findCachedView(R.id.rb_type1);
                rb_type1.setChecked(true);
                break;
            case 1:
                RadioButton rb_type2 = (RadioButton) findCachedView(R.id.rb_type2);
                rb_type2.setChecked(true);
                break;
            case 2:
                RadioButton rb_type3 = (RadioButton) findCachedView(R.id.rb_type3);
                rb_type3.setChecked(true);
                break;
            default:
                break;
        }
        showBannerAd((FrameLayout) findCachedView(R.id.adContainer));

        // Only the first picked item's path is used. A result whose isPicker is false leaves the
        // user on this screen.
        pickerLauncher = registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResult>() {
            @Override
            public final void onActivityResult(PickerMediaResult it) {
                if (it.isPicker()) {
                    RecognitionActivity.companion.start(PhotographActivity.this, it.getResultData().get(0).getPath());
                    PhotographActivity.this.finish();
                }
            }
        });
        TextureView texture_view = (TextureView) findCachedView(R.id.texture_view);
        cameraHelper = new Camera2Helper(this, texture_view);
        cameraHelper.setSavePictureListner(this);
        // 按下时绘制对焦框并触发点击对焦，对焦结束后清除对焦框。
        ((CameraFocusView) findCachedView(R.id.imgFocus)).setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the gesture, so focus is triggered only once per touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((CameraFocusView) findCachedView(R.id.imgFocus)).setTouchFoucusRect(event.getX(), event.getY());
                    Camera2Helper cameraHelper = getCameraHelper(PhotographActivity.this);
                    if (cameraHelper != null) {
                        cameraHelper.clickFocus(event.getX(), event.getY(), new FocusRectCallback());
                    }
                }
                return true;
            }

            // A zero-argument Kotlin function passed to clickFocus; invoking it clears the drawn
            // focus rectangle.
            final class FocusRectCallback extends Lambda<Unit> implements Function0<Unit> {
                @Override
                public Unit invoke() {
                    ((CameraFocusView) findCachedView(R.id.imgFocus)).disDrawTouchFocusRect();
                    return Unit.INSTANCE;
                }

                FocusRectCallback() {
                    super(0);
                }
            }
        });
        ((QMUIAlphaImageButton) findCachedView(R.id.switchCam)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Camera2Helper cameraHelper = getCameraHelper(PhotographActivity.this);
                if (cameraHelper != null) {
                    cameraHelper.switchCamera();
                }
            }
        });
        ((QMUIAlphaImageButton) findCachedView(R.id.shutterImg)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                Camera2Helper cameraHelper = getCameraHelper(PhotographActivity.this);
                if (cameraHelper != null) {
                    cameraHelper.takePic();
                }
            }
        });
        ((QMUIAlphaImageButton) findCachedView(R.id.getlocal_img)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ActivityResultLauncher pickerLauncher = getPickerLauncher(PhotographActivity.this);
                if (pickerLauncher != null) {
                    // Opens the picker set up for pictures; the result arrives in the callback
                    // registered with pickerLauncher.
                    pickerLauncher.launch((new PickerMediaParameter()).picture());
                }
            }
        });
        // Posting defers the size read until the view's queue runs it, normally after layout, so
        // the logged size is the laid-out one rather than 0.
        findCachedView(R.id.texture_view).post(new Runnable() {
            public final void run() {
                System.out.println("texture_view: " + findCachedView(R.id.texture_view).getWidth() + ", " + findCachedView(R.id.texture_view).getHeight());
            }
        });
    }

    /**
     * Looks a view up once and caches it. A null lookup is cached as null, which the get treats as
     * a miss, so a missing id is searched again on every call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is released before its thread, and both steps allow for a helper that was
        // never created.
        Camera2Helper camera2Helper = this.cameraHelper;
        if (camera2Helper != null) {
            camera2Helper.releaseCamera();
        }
        Camera2Helper camera2Helper2 = this.cameraHelper;
        if (camera2Helper2 != null) {
            camera2Helper2.releaseThread();
        }
    }

    public void onSavePictureSuccess(String path) {
        // 拍照成功后把图片路径交给识别页。
        RecognitionActivity.companion.start(this, path);
        // Finishing keeps this camera screen off the back stack once recognition starts.
        finish();
    }

    public void onSavePictureFail() {
        // A failed save keeps the camera open and passes the top bar and the message to showTip.
        showTip((QMUITopBarLayout) findCachedView(R.id.topBar), "拍摄异常！");
    }

    /**
     * These static helpers give the anonymous listeners access to the instance's private method
     * and fields.
     */
    public static final void updateRadioButtonStyle(PhotographActivity activity, RadioButton it) {
        activity.applyButtonTypeface(it);
    }

    public static final ActivityResultLauncher getPickerLauncher(PhotographActivity activity) {
        return activity.pickerLauncher;
    }

    public static final Camera2Helper getCameraHelper(PhotographActivity activity) {
        return activity.cameraHelper;
    }

    private final void applyButtonTypeface(RadioButton button) {
        if (button.isChecked()) {
            button.setTextSize(16.0f);
            button.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            button.setTextSize(12.0f);
            button.setTypeface(Typeface.DEFAULT);
        }
    }
}
