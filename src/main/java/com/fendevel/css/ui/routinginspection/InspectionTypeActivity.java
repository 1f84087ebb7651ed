/*
 * Lets the user pick one of two inspection types and hands the choice back to the caller. On start
 * it reads the "inspectionType" extra and marks the current choice by showing one of two indicator
 * images. Tapping either row writes "5" or "6" back into the launching intent and finishes with
 * result code 7. Back finishes without setting a result.
 */
package com.fendevel.css.ui.routinginspection;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;

/**
 * 巡检类型
 */
public class InspectionTypeActivity extends BaseActivity {


    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rl_head_month)
    RelativeLayout rlHeadMonth;
    @BindView(R.id.rl_one)
    RelativeLayout rlOne;
    @BindView(R.id.rl_two)
    RelativeLayout rlTwo;
    @BindView(R.id.iv_one)
    ImageView ivOne;
    @BindView(R.id.iv_two)
    ImageView ivTwo;

    private String inspectionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_type2);
        ButterKnife.bind(this);
        fetchIntent();
        setListener();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        rlOne.setOnClickListener(this);
        rlTwo.setOnClickListener(this);
    }

    private void fetchIntent() {
        inspectionType = getIntent().getStringExtra("inspectionType");
        // An absent extra, or any value other than "5" or "6", leaves both images with the
        // visibility set in the layout.
        if ("5".equals(inspectionType)) {
            ivOne.setVisibility(View.VISIBLE);
            ivTwo.setVisibility(View.GONE);
        } else if ("6".equals(inspectionType)) {
            ivTwo.setVisibility(View.VISIBLE);
            ivOne.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_one:
                // The launching intent is returned as the result, so any other extras the caller
                // put in come back unchanged alongside the new type.
                getIntent().putExtra("inspectionType", "5");
                // The caller is expected to check for result code 7, not RESULT_OK; rows one and
                // two differ only in the value written.
                setResult(7, getIntent());
                finish();
                break;
            case R.id.rl_two:
                getIntent().putExtra("inspectionType", "6");
                setResult(7, getIntent());
                finish();
                break;
        }
    }
}
