package com.fendevel.css.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册、拍照返回结果的图片路径
 */
public class AlbumUtils {

    /**
     * 相册选图返回的图片路径；取不到返回 ""
     */
    public static String getAlbumPath(Intent data, Context context) {
        Uri uri = data.getData();
        if (uri == null) {
            return "";
        }
        String path = getPath(uri, context);
        return path == null ? "" : path;
    }

    /**
     * 拍照返回的图片路径。相机返回了 Uri 的按 Uri 取路径；只返回缩略图（extras 里的 "data"）的，
     * 把它存成 SD 卡 dhyt/photo/时间.jpg 再返回这个路径。取不到返回 null
     */
    public static String getPhoto(Intent data, Context context) {
        // A camera that wrote its result to a Uri returns it here, so the Bitmap branch below runs
        // only for results without one; getPath may still return null.
        if (data.getData() != null) {
            return getPath(data.getData(), context);
        }
        Bundle extras = data.getExtras();
        Object bitmap = extras == null ? null : extras.get("data");
        if (!(bitmap instanceof Bitmap)) {
            return null;
        }
        // The folder is created on each call and an already existing folder is fine; if mkdirs
        // fails, opening the stream throws FileNotFoundException, which the catch turns into null.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dhyt/photo");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            // Opens the target file and compresses the Bitmap into it at JPEG quality 100, the
            // maximum.
            out = new FileOutputStream(file);
            ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // close ignores a null stream, which covers the case where the FileOutputStream
            // constructor threw.
            close(out);
        }
    }

    /*file:// 直接取路径；content:// 先查媒体库的 DATA 列，查不到就把内容复制到缓存目录*/
    private static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // moveToFirst is false on an empty result, which leaves path null so the copy fallback
            // runs.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the provider does not expose the DATA column.
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A DATA value is used only if that file exists on disk; otherwise the content is copied
        // so the caller still gets a readable path.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return copyToCache(uri, context);
    }

    private static String copyToCache(Uri uri, Context context) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Uses the external cache, or the internal cache when getExternalCacheDir returns
            // null; the file always gets a .jpg name whatever the content is.
            File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                    : context.getCacheDir(), System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * A null argument is skipped, and a failure while closing is only printed, so cleanup never
     * throws.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
