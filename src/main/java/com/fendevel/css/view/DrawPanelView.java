/*
 * Shows a picture centred in the view and records touch strokes over it as Paths. The shapes are
 * circles, straight lines, freehand lines, rectangles, triangles made from three taps, and eraser
 * strokes. All strokes are kept in order in one list, which onDraw replays, undo trims and
 * saveBitmap composites into a JPEG. Eraser strokes clear pixels only inside a separate layer, so
 * the picture underneath survives. Stroke coordinates are view pixels.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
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
 * 图片标记画板：底图居中显示，在上面用红笔画圆、直线、任意线、矩形、三角形（点三个点），
 * 或用橡皮擦掉画过的内容。支持撤销、清空，saveBitmap把底图连同标记保存为jpg
 */
public class DrawPanelView extends View {

    /** 绘图类型：圆、直线、任意线、矩形、三角形、橡皮 */
    public enum drawtype {
        /**
         * In order: circle, straight line, freehand line, rectangle, triangle, eraser.
         */
        yuan, zhixian, xian, juxing, sanjiao, xiangpi
    }

    /** 当前绘图类型，由界面上的按钮设置 */
    public drawtype dt = drawtype.xian;

    /** 一步操作：一条路径及其画笔 */
    private static class Stroke {
        Path path = new Path();
        boolean eraser;
    }

    /**
     * Drawing order is the list order, and undo removes the last entry.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    /**
     * Point where the current gesture went down; circles, lines and rectangles are measured from
     * it.
     */
    private float startX, startY;
    /**
     * Taps collected for a triangle that isn't finished yet, at most two between gestures.
     */
    private final List<float[]> trianglePoints = new ArrayList<>();

    private Bitmap backBitmap;
    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawPanelView(Context context) {
        this(context, null);
    }

    public DrawPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        penPaint.setColor(Color.RED);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeWidth(3 * density);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        // The eraser copies the pen, then gets a 20 dp width and CLEAR mode, which wipes the
        // pixels it covers.
        eraserPaint.set(penPaint);
        eraserPaint.setStrokeWidth(20 * density);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        pointPaint.setColor(Color.RED);
    }

    /**
     * 设置要标记的图片（本地路径）
     */
    public void setImageBackPath(String path) {
        backBitmap = null;
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This decode reads only the size, so no pixels are loaded.
            BitmapFactory.decodeFile(path, options);
            // 大图按比例缩小，最长边不超过2048
            int sample = 1;
            // Doubles the sample until the longest side fits in 2048. For example, 5000 px gives
            // 5000, then 2500, then 1250, so the sample is 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            backBitmap = BitmapFactory.decodeFile(path, options);
        }
        invalidate();
    }

    /**
     * 是否还没有画任何标记
     */
    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    /**
     * 撤销上一步
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        }
        trianglePoints.clear();
        invalidate();
    }

    /**
     * 清除所有标记
     */
    public void clearAll() {
        strokes.clear();
        trianglePoints.clear();
        invalidate();
    }

    /**
     * 底图在画板上的显示区域（居中完整显示）
     */
    private RectF imageRect() {
        // With ScaleToFit.CENTER, a 1000x500 picture in a 500x500 view becomes 500x250 at top 125.
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        if (backBitmap == null) {
            // Without a picture the whole view is the area.
            return dst;
        }
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, backBitmap.getWidth(), backBitmap.getHeight()), dst,
                Matrix.ScaleToFit.CENTER);
        RectF r = new RectF(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
        m.mapRect(r);
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backBitmap != null) {
            canvas.drawBitmap(backBitmap, null, imageRect(), null);
        }
        drawStrokes(canvas);
        for (float[] p : trianglePoints) {
            // Pending triangle points are drawn as dots whose radius equals the pen width.
            canvas.drawCircle(p[0], p[1], penPaint.getStrokeWidth(), pointPaint);
        }
    }

    /**
     * 标记画在单独图层上，橡皮只擦标记不擦底图
     */
    private void drawStrokes(Canvas canvas) {
        // The offscreen layer holds only the strokes, so CLEAR strokes expose the picture drawn
        // beneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke s : strokes) {
            canvas.drawPath(s.path, s.eraser ? eraserPaint : penPaint);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // In triangle mode only finger-up events count, each adding one corner; the third closes
        // the path and makes it one stroke.
        if (dt == drawtype.sanjiao) {
            // 三角形：每次点击记一个点，满三个点连成三角形
            if (event.getAction() == MotionEvent.ACTION_UP) {
                trianglePoints.add(new float[]{x, y});
                if (trianglePoints.size() == 3) {
                    Stroke s = new Stroke();
                    s.path.moveTo(trianglePoints.get(0)[0], trianglePoints.get(0)[1]);
                    s.path.lineTo(trianglePoints.get(1)[0], trianglePoints.get(1)[1]);
                    s.path.lineTo(trianglePoints.get(2)[0], trianglePoints.get(2)[1]);
                    s.path.close();
                    strokes.add(s);
                    trianglePoints.clear();
                }
                invalidate();
            }
            return true;
        }
        // Any other tool drops the unfinished corners.
        trianglePoints.clear();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                current = new Stroke();
                current.eraser = dt == drawtype.xiangpi;
                current.path.moveTo(x, y);
                // The stroke is added on finger-down so it shows while the finger moves.
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    break;
                }
                Path path = current.path;
                switch (dt) {
                    case yuan:
                        // The shape tools rebuild the path from the start point on every move, so
                        // only the latest shape stays.
                        path.reset();
                        path.addCircle(startX, startY, (float) Math.hypot(x - startX, y - startY), Path.Direction.CW);
                        break;
                    case zhixian:
                        path.reset();
                        path.moveTo(startX, startY);
                        path.lineTo(x, y);
                        break;
                    case juxing:
                        path.reset();
                        path.addRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x),
                                Math.max(startY, y), Path.Direction.CW);
                        break;
                    default: // 任意线和橡皮
                        // Freehand and eraser strokes add a segment on each move instead.
                        path.lineTo(x, y);
                        break;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Ends the gesture; moves that arrive without a new finger-down are ignored.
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
     * 把底图和标记合成后保存到SD卡，返回保存的文件路径列表；失败返回null
     */
    public List<String> saveBitmap() {
        // A view that hasn't been laid out has no picture area to save.
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        RectF rect = imageRect();
        // The output matches the picture as displayed, not its decoded size. A picture shown at
        // 500x250 saves as 500x250, and a side that rounds to 0 becomes 1.
        int w = Math.max(1, Math.round(rect.width()));
        int h = Math.max(1, Math.round(rect.height()));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // White fills any area that the picture does not cover.
        canvas.drawColor(Color.WHITE);
        // Moves the picture area to the bitmap's origin, so strokes outside it are cropped.
        canvas.translate(-rect.left, -rect.top);
        if (backBitmap != null) {
            canvas.drawBitmap(backBitmap, null, rect, null);
        }
        drawStrokes(canvas);

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dhyt/mark/");
        dir.mkdirs();
        // Names the file after the current time in milliseconds.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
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
        // Returns a list holding the single saved path.
        List<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        return paths;
    }
}
