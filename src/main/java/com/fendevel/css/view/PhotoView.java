/*
 * Shows one image fitted and centered, and lets the user pinch-zoom between 1x and 4x, drag it,
 * and double-tap to undo both. Two matrices are kept: baseMatrix fits the drawable to the view and
 * is rebuilt when the drawable or the view size changes, while zoomMatrix collects the gestures.
 * applyMatrix multiplies the two and sets the result as the image matrix. Touches go to the scale
 * detector first, and the gesture detector sees them only while no pinch is in progress.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 查看大图：图片居中完整显示，双指缩放（1~4倍）、单指拖动、双击还原
 */
public class PhotoView extends ImageView {

    /**
     * Upper bound for the zoom factor in zoomMatrix; the lower bound of 1 is the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    private Matrix baseMatrix;
    private Matrix zoomMatrix;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        // Without the MATRIX scale type, setImageMatrix would not affect drawing.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                zoomMatrix.getValues(values);
                float current = values[Matrix.MSCALE_X];
                // Clamps the requested zoom, then posts only the ratio. For example, at current
                // 3.5 and a detector factor of 1.5, target is min(4, 5.25) = 4 and factor is 4/3.5
                // ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, current * detector.getScaleFactor()));
                float factor = target / current;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector reports the distance scrolled since the last event, opposite to the
                // finger's motion, so it is negated.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomMatrix.reset();
                applyMatrix();
                return true;
            }
        });
        // At construction the view has no size yet, so the base stays identity until onSizeChanged
        // fits the image.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时也会调用，此时矩阵还没创建
        if (baseMatrix != null) {
            // Each new image starts unzoomed.
            zoomMatrix.reset();
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * 计算把图片完整居中显示的基础矩阵
     */
    private void fitImage() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // With no drawable, no view size, or a drawable with no intrinsic size such as a plain
        // color, the base matrix stays identity.
        if (d != null && getWidth() > 0 && getHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        Matrix m = new Matrix(baseMatrix);
        // postConcat applies the zoom after the fit, so focus points and drag distances are in
        // view coordinates.
        m.postConcat(zoomMatrix);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }
}
