/*
 * Lets the user draw a signature on a TuYaView and returns the saved image's path to the caller in
 * the "path" result extra. The pen width follows the seek bar (0 to 40 dp). The clear button and
 * the menu key wipe the canvas through redo, and the back arrow or back key closes without a
 * result. Choosing an existing signature opens BaseSignatureManageActivity; its "path" result is
 * forwarded unchanged and ends this screen too.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.TuYaView;

public class BaseSignatureActivity extends BaseActivity {
    private TuYaView tuYaView;
    /**
     * Pen width in dp, converted to pixels before it reaches TuYaView. The default of 2 matches
     * the seek bar's starting progress.
     */
    private int paintWidth = 2;
    private TextView tv_use_allread_exsit;
    private TextView tv_clear;
    private SeekBar sb;
    private String template_id;
    private RelativeLayout rl_back;
    private TextView tv_sign;
    private View view_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_signature);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        view_top = this.findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view_top.setVisibility(View.VISIBLE);
        } else {
            view_top.setVisibility(View.GONE);
        }
        fetchIntent();
        bindViews();
        bindListens();
        initDatas();
    }

    private void bindListens() {
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // A progress of 0 is allowed and gives a zero pen width.
                paintWidth = progress;
                tuYaView.setPaintWidth(Util.dip2px(context, paintWidth));
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // redo is used here to clear the whole drawing.
                tuYaView.redo();
            }
        });
        tv_use_allread_exsit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BaseSignatureManageActivity.class);
                startActivityForResult(intent, TO_MANAGE);
            }
        });
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved or returned until something has been drawn.
                if (tuYaView.getEmpty()) {
                    ToastUtils.shortgmsg(context, "当前没有签名内容");
                } else {
                    // The template id becomes part of the file name, so each template keeps its
                    // own image. A null id gives the name "signatureImgnull".
                    String path = tuYaView.saveToSDCard("signatureImg" + template_id);
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void fetchIntent() {
        template_id = getIntent().getStringExtra("template_id");
    }

    private void bindViews() {
        tuYaView = findViewById(R.id.tuyaview_base_signature);
        tv_use_allread_exsit = findViewById(R.id.tv_use_allread_exsit_base_signature);
        tv_clear = findViewById(R.id.tv_clear_base_signature);
        sb = findViewById(R.id.sb_base_signature);
        rl_back = findViewById(R.id.rl_back);
        tv_sign = findViewById(R.id.tv_sign);
    }

    private void initDatas() {
        // bindListens has already run, so moving the bar to 2 fires the listener, which sets the
        // same width that the next line applies.
        sb.setMax(40);
        sb.setProgress(2);
        tuYaView.setPaintWidth(Util.dip2px(context, paintWidth));

    }

    /**
     * Back and menu are consumed by returning true; all other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            tuYaView.redo();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private final int TO_MANAGE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is forwarded; a cancelled pick leaves this screen open for drawing.
        if (requestCode == TO_MANAGE && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
