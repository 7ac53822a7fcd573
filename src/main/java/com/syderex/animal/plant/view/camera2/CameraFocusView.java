/*
 * Draws a stroked square, 72 dp on a side, centred on the point passed to setTouchFoucusRect, and
 * hides it on disDrawTouchFocusRect. Both calls only update the rectangle and the showing flag and
 * then invalidate, so the change appears on the next onDraw.
 */
package com.syderex.animal.plant.view.camera2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Transparent overlay that draws a square focus frame around the last touch point until it is cleared. */
public class CameraFocusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean showing;

    public CameraFocusView(Context context) {
        this(context, null);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FFC107"));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setTouchFoucusRect(float x, float y) {
        // Half the side in pixels. On a density-3 screen a touch at (200, 300) gives half = 108,
        // so the square spans x 92 to 308 and y 192 to 408.
        float half = 36 * getResources().getDisplayMetrics().density;
        rect.set(x - half, y - half, x + half, y + half);
        showing = true;
        invalidate();
    }

    public void disDrawTouchFocusRect() {
        showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After clearing, the last rectangle is kept but not drawn. Before any touch nothing is
        // drawn at all.
        if (showing) {
            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
        }
    }
}
