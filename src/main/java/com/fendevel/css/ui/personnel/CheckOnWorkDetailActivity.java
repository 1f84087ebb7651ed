/*
 * Shows one attendance clock record, read-only, using only values passed in through intent extras.
 * onCreate reads the extras, binds the views and hides the change button. initData then maps the
 * type and status codes to labels and colors and fills the text fields, using empty-string
 * fallbacks. It also adds one tappable thumbnail per image, which opens ShowBigImage.
 */
package com.fendevel.css.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.bean.AttendanceDetails;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.Util;

import java.util.List;

/**
 * 一次打卡的详情：打卡类型、时间、状态、地点、备注和照片（只读）
 */
public class CheckOnWorkDetailActivity extends BaseActivity {
    private TextView tv_type, tv_clock_time, tv_status, tv_location_name, tv_location_address, tv_comment;
    private LinearLayout ll_photo_list;
    protected Button bt_change;
    protected String comment, tag, attendance_detail_id;
    private String clock_time, status, clock_location_name, clock_location_address;
    /**
     * Images from the "imgs" extra; null when that extra is absent.
     */
    protected List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean> imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitle(R.layout.activity_check_on_work_detail);
        setBaseTitle("打卡详情");
        fetchIntent();
        bindViews();
        initData();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        clock_time = intent.getStringExtra("clock_time");
        clock_location_name = intent.getStringExtra("clock_location_name");
        clock_location_address = intent.getStringExtra("clock_location_address");
        comment = intent.getStringExtra("comment");
        // Unchecked cast: the caller must put a serializable list of ImgsBean under "imgs", or a
        // ClassCastException is thrown here.
        imgs = (List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean>) intent.getSerializableExtra("imgs");
        // 打卡类型 1-上班，2-下班，3-外勤
        tag = intent.getStringExtra("tag");
        status = intent.getStringExtra("status");
        attendance_detail_id = intent.getStringExtra("attendance_detail_id");
    }

    private void bindViews() {
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_clock_time = (TextView) findViewById(R.id.tv_clock_time);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_location_name = (TextView) findViewById(R.id.tv_location_name);
        tv_location_address = (TextView) findViewById(R.id.tv_location_address);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        ll_photo_list = (LinearLayout) findViewById(R.id.ll_photo_list);
        bt_change = (Button) findViewById(R.id.bt_change);
        // The layout's change button is hidden, which keeps the screen read-only.
        bt_change.setVisibility(View.GONE);
    }

    private void initData() {
        // A tag outside "1" to "3", including null, leaves tv_type with the text the layout set.
        if ("1".equals(tag)) {
            tv_type.setText("上班打卡");
        } else if ("2".equals(tag)) {
            tv_type.setText("下班打卡");
        } else if ("3".equals(tag)) {
            tv_type.setText("外出打卡");
        }
        tv_clock_time.setText(clock_time == null ? "" : clock_time);
        // 状态 0正常 1时间异常 2地点异常 3时间地点均异常 4未打卡
        if ("0".equals(status)) {
            tv_status.setText("正常");
            tv_status.setTextColor(getResources().getColor(R.color.bg_green));
        } else {
            if ("1".equals(status)) {
                tv_status.setText("打卡时间异常");
            } else if ("2".equals(status)) {
                tv_status.setText("打卡地点异常");
            } else if ("3".equals(status)) {
                tv_status.setText("打卡时间地点均异常");
            } else if ("4".equals(status)) {
                tv_status.setText("未打卡");
            }
            // Red is applied after the text, so a single line covers all four abnormal codes.
            tv_status.setTextColor(getResources().getColor(R.color.bg_red));
        }
        tv_location_name.setText(clock_location_name == null ? "" : clock_location_name);
        tv_location_address.setText(clock_location_address == null ? "" : clock_location_address);
        // Null and empty comments both show the placeholder text.
        tv_comment.setText(comment == null || comment.isEmpty() ? "无备注" : comment);
        // A null list adds no photos, and so does an empty one.
        if (imgs != null) {
            // One BitmapUtils instance serves every thumbnail in the loop.
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            // img is final so each click listener can capture it and open the large view for its
            // own image.
            for (final AttendanceDetails.MsgBean.DetailsBean.ImgsBean img : imgs) {
                // Inflated without a parent, so the row's size comes from the LayoutParams given
                // to addView below.
                View view = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
                ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // getMime() supplies the image location, both for this load and as the "url" extra
                // for the large view.
                bitmapUtils.display(iv, img.getMime());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowBigImage.class);
                        intent.putExtra("url", img.getMime());
                        startActivity(intent);
                    }
                });
                // Each thumbnail is 60 by 85 dp with a 10 dp gap on its right. The sizes are
                // converted to pixels through Util.dip2px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),
                        Util.dip2px(context, 85));
                params.rightMargin = Util.dip2px(context, 10);
                ll_photo_list.addView(view, params);
            }
        }
    }
}
