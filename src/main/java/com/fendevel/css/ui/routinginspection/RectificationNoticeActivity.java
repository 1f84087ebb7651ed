/*
 * Shows a fixed four-point rectification notice, with a back button that closes the screen. Views
 * are bound with ButterKnife after setContentView. On API 21 and up the status bar is made
 * transparent and the viewTop spacer is shown; on older devices the spacer is removed from the
 * layout.
 */
package com.fendevel.css.ui.routinginspection;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;

public class RectificationNoticeActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectification_notice);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //把状态栏设置为透明
            StatusBarUtil.setImgTransparent(this);
        }
        // Build.VERSION_CODES.LOLLIPOP is 21, so this check covers the same devices as the one
        // above: the spacer appears exactly when the status bar is transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        rlBack.setOnClickListener(this);
        tvContent.setText("1.本次检查为针对所记录部分的随机抽查，上述问题不代表本工程存在的所有问题。\n" +
                "2.各责任主体单位应针对以上问题举一反三，全面自查并整改本工程存在的问题。\n" +
                "3.各责任主体单位应健全安全进度保证体系，如实履行工程质量安全进度责任。\n" +
                "4.以上问题须在限期内整改完毕并经监理单位确认以后回复。");
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
