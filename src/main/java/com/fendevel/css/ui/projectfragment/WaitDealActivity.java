/*
 * Shows a back row that closes the screen and a coordination row that opens
 * CoordinationConfirmActivity, using the activity_integrated_manage layout.
 */
package com.fendevel.css.ui.projectfragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;

public class WaitDealActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;//返回
    @BindView(R.id.rl_coordinate)
    RelativeLayout rlCoordinate;//协调
    @BindView(R.id.view_top)
    View viewTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integrated_manage);
        ButterKnife.bind(this);
        // On API 21 and above the status bar is made transparent and viewTop is shown to fill the
        // space beneath it; older versions hide viewTop.
        if (Build.VERSION.SDK_INT >= 21) {//5.0以上系统状态栏透明
            StatusBarUtil.setImgTransparent(this);
        }
         viewTop = findViewById(R.id.view_top);
         if (Build.VERSION.SDK_INT >= 21){//如果系统是5.0及以上 才会显示透明view
             viewTop.setVisibility(View.VISIBLE);
         }else {
             viewTop.setVisibility(View.GONE);
         }
        setListener();
    }

    private void setListener() {
        // Both rows route their clicks to onClick below, which dispatches on the view id.
        rlBack.setOnClickListener(this);
        rlCoordinate.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_coordinate:  //待处理绑定事件
                Intent intent=new Intent(WaitDealActivity.this,CoordinationConfirmActivity.class);
                startActivity(intent);
                break;
        }
    }
}
