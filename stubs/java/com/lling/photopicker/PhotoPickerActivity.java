// Stand-in for PhotoPicker's PhotoPickerActivity (com.lling:photopicker, not served by any registry): lists
// the image files under the external Pictures and DCIM folders in a ListView with checkable rows.
// Extras in: "is_show_camera" (boolean, a 拍照 button), "select_mode" (0 single, 1 multi), "max_num" (int).
// Result: RESULT_OK with "picker_result", an ArrayList<String> of absolute paths.
package com.lling.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhotoPickerActivity extends Activity {
    private static final String EXTRA_RESULT = "picker_result";
    private static final int MODE_SINGLE = 0;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_STORAGE = 2;

    private int selectMode;
    private int maxNum;
    private ListView lv_photos;
    private ArrayAdapter<String> adapter;
    private final List<File> photos = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showCamera = getIntent().getBooleanExtra("is_show_camera", false);
        selectMode = getIntent().getIntExtra("select_mode", MODE_SINGLE);
        maxNum = getIntent().getIntExtra("max_num", 9);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        if (showCamera) {
            Button btn_camera = new Button(this);
            btn_camera.setText("拍照");
            btn_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } else {
                        Toast.makeText(PhotoPickerActivity.this, "没有可用的相机", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            bar.addView(btn_camera);
        }
        if (selectMode != MODE_SINGLE) {
            Button btn_commit = new Button(this);
            btn_commit.setText("完成");
            btn_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> result = new ArrayList<String>();
                    SparseBooleanArray checked = lv_photos.getCheckedItemPositions();
                    for (int i = 0; i < photos.size(); i++) {
                        if (checked.get(i)) {
                            result.add(photos.get(i).getAbsolutePath());
                        }
                    }
                    returnResult(result);
                }
            });
            bar.addView(btn_commit);
        }
        layout.addView(bar);

        lv_photos = new ListView(this);
        adapter = new ArrayAdapter<String>(this, selectMode == MODE_SINGLE
                ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice);
        lv_photos.setAdapter(adapter);
        lv_photos.setChoiceMode(selectMode == MODE_SINGLE ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        lv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectMode == MODE_SINGLE) {
                    ArrayList<String> result = new ArrayList<String>();
                    result.add(photos.get(position).getAbsolutePath());
                    returnResult(result);
                } else if (lv_photos.isItemChecked(position) && lv_photos.getCheckedItemCount() > maxNum) {
                    lv_photos.setItemChecked(position, false);
                    Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + maxNum + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        layout.addView(lv_photos, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            loadPhotos();
        }
    }

    /** 图片按修改时间倒序: 外部存储 Pictures、DCIM 以及本应用拍的照片 */
    private void loadPhotos() {
        photos.clear();
        // Photos are found here by walking the Pictures and DCIM folders and this app's camera
        // folder for image file extensions. The PhotoPicker library reads them from the MediaStore
        // image table and shows them in a grid grouped by folder.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(cameraDir());
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        adapter.clear();
        for (File photo : photos) {
            adapter.add(photo.getName() + "\n" + photo.getParent());
        }
        lv_photos.clearChoices();
    }

    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
                if (!photos.contains(file)) {
                    photos.add(file);
                }
            }
        }
    }

    /** 相机返回的缩略图存为 JPEG 后直接作为结果返回 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null
                || !(data.getParcelableExtra("data") instanceof Bitmap)) {
            return;
        }
        // No EXTRA_OUTPUT file is passed to ACTION_IMAGE_CAPTURE, so the camera returns only a
        // small thumbnail in the "data" extra, and that thumbnail is what gets saved. The
        // PhotoPicker library gives the camera a file to write the full-size photo into.
        Bitmap bitmap = data.getParcelableExtra("data");
        File file = new File(cameraDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> result = new ArrayList<String>();
        result.add(file.getAbsolutePath());
        returnResult(result);
    }

    private File cameraDir() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir != null ? dir : getFilesDir();
    }

    private void returnResult(ArrayList<String> result) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
