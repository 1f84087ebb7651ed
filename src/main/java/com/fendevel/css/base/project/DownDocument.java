/*
 * Lets the user fetch one document from a URL given in the launching Intent and open it in another
 * app. onCreate reads url, name and type through getData, then checks whether the file already
 * sits in the external storage root. If it does, only the open button is shown. Otherwise the
 * download button starts an HTTP download that reports progress, and the open button appears when
 * it finishes. Both open handlers send a VIEW intent typed by mimeType, and show a toast when no
 * installed app takes it.
 */
package com.fendevel.css.base.project;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.utils.Util;

import java.io.File;

/**
 * 下载文档页
 */
public class DownDocument extends Activity {

    @ViewInject(R.id.btn_open)
    private Button btn_open;

    @ViewInject(R.id.btn_down)
    private Button btn_down;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.pb_progress)
    private ProgressBar pb_progress;

    @ViewInject(R.id.tv_progress)
    private TextView tv_progress;

    /**
     * Download source from the "url" extra; only used when the file is not already present.
     */
    private String url;

    /**
     * File extension without the dot, from the "type" extra; it names the file on disk and keys
     * the MIME lookup in mimeType.
     */
    private String type;

    /**
     * Base file name from the "name" extra; if the extra is missing, string concatenation writes
     * the text "null" into every path built below.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down);
        // Fills the @ViewInject fields from the layout just set, so it must follow setContentView
        // and precede any use of those fields.
        ViewUtils.inject(this, this);
        // Must run before the existence check, since that path is built from name and type.
        getData();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Path is the external storage root plus name and extension, e.g. name "plan" and type
        // "pdf" give <root>/plan.pdf.
        if (Util.isFilePathExist(Environment.getExternalStorageDirectory() + "/" + name + "." + type)) {
            tv_progress.setText("已下载");
            btn_open.setVisibility(View.VISIBLE);
            btn_down.setVisibility(View.INVISIBLE);
            pb_progress.setVisibility(View.INVISIBLE);
            btn_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + name + "."
                                + type));
                        // MIME type is looked up from the extension, e.g. "application/pdf";
                        // the viewer is chosen from it.
                        intent.setDataAndType(uri, mimeType());
                        DownDocument.this.startActivity(intent);
                    } catch (Exception e) {
                        // startActivity throws when no installed app handles a VIEW intent for
                        // this type, and control lands here.
                        Toast.makeText(getApplicationContext(), "您的手机没有查看该文件的软件", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        } else {
            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpUtils httpUtils = new HttpUtils();
                    // Saves beside the path checked in onCreate and moves the file there once it is
                    // complete, so on the next visit only a finished download shows as downloaded.
                    httpUtils.download(url, Environment.getExternalStorageDirectory() + "/" + name + "." + type + ".part", true, false,
                            new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    // The progress bar and text keep their last values; only the
                                    // two buttons switch.
                                    responseInfo.result.renameTo(new File(Environment.getExternalStorageDirectory() + "/" + name + "." + type));
                                    btn_open.setVisibility(View.VISIBLE);
                                    btn_down.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    // Shows the download button again and makes it clickable, so
                                    // the user can start a fresh request with the same url.
                                    Toast.makeText(getApplicationContext(), "路径失效", Toast.LENGTH_SHORT)
                                            .show();
                                    btn_down.setVisibility(View.VISIBLE);
                                    btn_down.setText("重新下载");
                                    btn_down.setClickable(true);
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                    // Locks the button while bytes arrive so a second tap cannot
                                    // start another download; onFailure unlocks it.
                                    btn_down.setClickable(false);
                                    btn_down.setText("正在下载..");
                                    pb_progress.setVisibility(View.VISIBLE);
                                    pb_progress.setMax((int) total);
                                    pb_progress.setProgress((int) current);
                                    // Guards the division when the length is unknown (total 0 or
                                    // less). For example, current 3,145,728 of total 10,485,760
                                    // shows "30%3M/10M", with the megabytes truncated by long
                                    // division.
                                    if (total > 0) {
                                        tv_progress.setText(100 * current / total + "%" + current / 1024
                                                / 1024 + "M/" + total / 1024 / 1024 + "M");
                                    } else {
                                        tv_progress.setText(current / 1024 / 1024 + "M");
                                    }
                                }
                            });
                }
            });
            // Attached now so the button works once onSuccess makes it visible; it opens the same
            // path the finished download was renamed to.
            btn_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 打开文件
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/"
                                + name + "."
                                + type));
                        intent.setDataAndType(uri, mimeType());
                        DownDocument.this.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "您的手机没有查看该文件的软件", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }

    }

    /**
     * 获取传递过来的数据
     */
    private void getData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
    }

    private String mimeType() {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        // Falls back to "application/" plus the extension when the map returns no type; for
        // example, an unknown "xyz" gives "application/xyz".
        return mime != null ? mime : "application/" + type;
    }
}
