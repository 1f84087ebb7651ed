/*
 * Records each finger stroke as a path together with a copy of the paint in force when the stroke
 * began, so later width or color changes affect only new strokes. onTouchEvent grows the current
 * stroke and invalidates the view. onDraw and saveToSDCard both replay the whole stroke list;
 * saveToSDCard draws it onto a transparent ARGB bitmap and writes that as a PNG file. redo empties
 * the list, and getEmpty is true until the next touch-down adds a stroke.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦（手写签名）板：手指划过留下笔迹，可设置笔的粗细和颜色，redo清空重写，
 * saveToSDCard把笔迹保存为透明背景的png
 */
public class TuYaView extends View {

    /** 一笔：路径和当时的画笔 */
    private static class Stroke {
        Path path = new Path();
        Paint paint;
    }

    /**
     * Drawing order: later strokes paint over earlier ones.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    /**
     * Template for new strokes: each one copies it on touch-down, so the setters never change
     * strokes already drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TuYaView(Context context) {
        this(context, null);
    }

    public TuYaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Default width of 2dp in pixels, e.g. 4px at density 2.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 笔的粗细（像素），之后的笔画生效
     */
    public void setPaintWidth(int width) {
        // Values below 1, including 0 and negatives, are raised to 1.
        paint.setStrokeWidth(Math.max(width, 1));
    }

    /**
     * 笔的颜色，之后的笔画生效
     */
    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    /**
     * 清空，重新书写
     */
    public void redo() {
        strokes.clear();
        current = null;
        invalidate();
    }

    /**
     * 是否还没有笔迹
     */
    public boolean getEmpty() {
        return strokes.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke s : strokes) {
            canvas.drawPath(s.path, s.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                // Copied now, so later calls to setPaintColor or setPaintWidth leave this stroke
                // as drawn.
                current.paint = new Paint(paint);
                current.path.moveTo(x, y);
                // 只点一下也留下一个点
                current.path.lineTo(x + 0.1f, y + 0.1f);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // current is null for a move that comes after the up, so those points are not
                // added to any stroke.
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Ends the stroke: the up point was added above, and the next stroke starts
                    // only on a new down.
                    current = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 保存到SD卡 dhyt/signature/文件名.png，返回文件路径，失败返回null
     */
    public String saveToSDCard(String name) {
        // Before layout the size is 0, which createBitmap rejects, so at least 1x1 is used.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Stroke s : strokes) {
            canvas.drawPath(s.path, s.paint);
        }
        // If mkdirs fails, opening the stream throws and the method returns null.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dhyt/signature/");
        dir.mkdirs();
        // A file with the same name is overwritten.
        File file = new File(dir, name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG ignores the quality value and keeps alpha, so pixels no stroke touched stay
            // transparent.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
