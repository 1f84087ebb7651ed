// Stand-in for the in-house MuPDF viewer Activity (com.artifex.mupdf, not served by any registry): it does
// not render the PDF; it shows the local file it was given (extra "path"). Unless "is_executer" is "0"
// (view only), a 完成 button returns RESULT_OK with the file's path in "path", as the signing callers read.
package com.artifex.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        boolean viewOnly = "0".equals(getIntent().getStringExtra("is_executer"));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView tv_path = new TextView(this);
        File file = path == null ? null : new File(path);
        if (file != null && file.isFile()) {
            tv_path.setText(path + "\n" + file.length() + " 字节");
        } else {
            tv_path.setText(path + "\n文件不存在");
        }
        layout.addView(tv_path);

        if (!viewOnly) {
            Button btn_finish = new Button(this);
            btn_finish.setText("完成");
            btn_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("path", path);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            layout.addView(btn_finish);
        }
        setContentView(layout);
    }
}
