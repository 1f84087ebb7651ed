/*
 * Drives a new notice's photo flow on Robolectric: newNotice registers the fake media store and
 * opens the form, photoToMark takes a picture through the camera dialog and accepts the offer to
 * mark it, and the tests then draw on the mark screen and finish. The static MediaScanner.scanned
 * field carries the path the app hands to the media store, and photoToMark writes the photo to
 * that path, so newNotice must run before photoToMark. press and the explicit main-looper idles
 * let posted handlers and results run before the next check looks for a screen, dialog or toast.
 */
package com.fendevel.css.hub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.ui.BasePicMarkActivity;
import com.fendevel.css.ui.inform.InformCommonNewActivity;
import com.fendevel.css.ui.inform.InformListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file helpers that other modules use, here from a new notice: mark up a photo, then view it full size. */
@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest extends AppTestBase {

    /**
     * The condition holds only when the latest AlertDialog is showing with exactly this message.
     * String.valueOf turns the CharSequence message into a String so equals compares text, and a
     * missing message becomes "null" instead of throwing.
     */
    private static AlertDialog dialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        tap(dialog.getButton(button));
        // Idling the main looper runs what the button's handler posted, such as a new screen or
        // the next dialog, before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hub → 通知 → 新建 → add a picture by 拍照: the camera writes a photo where it is told to. */
    private static Intent photoToMark(InformCommonNewActivity form) throws Exception {
        click(form, R.id.iv_inform_add_img);
        press(dialog("选择图片方式"), DialogInterface.BUTTON_NEGATIVE); // 拍照
        Intent camera = nextScreen();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The path comes from the app's call into the fake media store during the click, so the
        // photo lands where the form expects the camera to have written it.
        File photo = new File(MediaScanner.scanned);
        // A 64 by 48 solid-colour JPEG at quality 90 gives the file real image bytes before the
        // result is delivered.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the form can only reach the photo through the path
        // it chose beforehand.
        shadowOf(form).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拍摄成功", lastToast());
        press(dialog("是否标记图片?"), DialogInterface.BUTTON_NEGATIVE); // 是
        Intent mark = nextScreen();
        assertEquals(photo.getPath(), mark.getStringExtra("path"));
        return mark;
    }

    private static InformCommonNewActivity newNotice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(hub("滨海大道综合管廊工程"), R.id.rl_inform);
        InformListActivity notices = open(nextScreen());
        click(notices, R.id.iv_add);
        return open(nextScreen());
    }

    /** Drags a finger across the drawing panel. */
    private static void drag(View panel, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // A single move at the midpoint splits the gesture: dragging from (20,20) to (120,90)
        // passes (70,55), at 50 ms and 100 ms after the shared down time t.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The device's media store: a file handed to the camera is indexed under a content: address. */
    public static class MediaScanner extends ReadOnlyProvider {
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the argument as the scanned file path and answers with a fixed content:
            // address under EXTRA_STREAM, which matches the content scheme photoToMark checks on
            // the camera's output.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
    }

    @Test
    public void photoIsMarkedUpThenShownFullSize() throws Exception {
        InformCommonNewActivity form = newNotice();
        Intent markIntent = photoToMark(form);
        BasePicMarkActivity mark = open(markIntent);
        click(mark, R.id.juxing);
        drag(mark.findViewById(R.id.draw_panel_view), 20, 20, 120, 90);
        click(mark, R.id.tv_finish);
        // The result list is read only once the mark screen is finishing; its first path must name
        // a non-empty file.
        waitFor(mark::isFinishing);
        @SuppressWarnings("unchecked")
        List<String> marked = (List<String>) shadowOf(mark).getResultIntent().getSerializableExtra("picPathList");
        assertTrue(new File(marked.get(0)).length() > 0);

        // Hands the mark screen's own result code and intent back to the form as if it had
        // returned, then idles so the form can add the thumbnail.
        shadowOf(form).receiveResult(markIntent, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout thumbnails = form.findViewById(R.id.ll_inform_img_list);
        assertEquals(1, thumbnails.getChildCount());
        tap(thumbnails.getChildAt(0));
        Intent big = nextScreen();
        // The full-size viewer is given the marked file's path under "url".
        assertEquals(marked.get(0), big.getStringExtra("url"));
        ShowBigImage image = open(big);
        // Passes once the viewer's ImageView holds a drawable.
        waitFor(() -> ((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void markingNothingIsRefusedAndUndoEmptiesIt() throws Exception {
        BasePicMarkActivity mark = open(photoToMark(newNotice()));
        // With nothing drawn, finishing is refused with a toast.
        click(mark, R.id.tv_finish);
        assertEquals("当前没有要标记的内容", lastToast());
        drag(mark.findViewById(R.id.draw_panel_view), 20, 20, 120, 90);
        // One rectangle drawn and then undone leaves the panel empty again, so finishing is
        // refused a second time and the screen stays open.
        click(mark, R.id.chexiao);
        click(mark, R.id.tv_finish);
        assertEquals("当前没有要标记的内容", lastToast());
        assertFalse(mark.isFinishing());
    }
}
