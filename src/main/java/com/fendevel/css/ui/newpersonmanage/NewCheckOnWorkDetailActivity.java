/*
 * Adds a change button to the inherited punch-record detail screen, shown only for records with
 * tag "3" and a real attendance_detail_id. The button opens NewCheckOnWorkChangeActivity for a
 * result, passing the record's images, id and comment. Any return from that screen closes this
 * one.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendevel.R;
import com.fendevel.css.ui.personnel.CheckOnWorkDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的打卡详情：外勤打卡可以重新提交备注和照片（NewCheckOnWorkChangeActivity）
 */
public class NewCheckOnWorkDetailActivity extends CheckOnWorkDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The check below runs after super.onCreate, and it treats both a null id and the literal
        // text "null" as having no record.
        super.onCreate(savedInstanceState);
        // 只有外勤打卡可以修改；未打卡的记录没有 attendance_detail_id
        if ("3".equals(tag) && attendance_detail_id != null && !"null".equals(attendance_detail_id)) {
            bt_change.setVisibility(View.VISIBLE);
            bt_change.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_change) {
            Intent intent = new Intent(this, NewCheckOnWorkChangeActivity.class);
            // A null image list becomes an empty ArrayList, and the cast selects the Serializable
            // overload of putExtra.
            intent.putExtra("imgs", imgs == null ? new ArrayList<>() : (Serializable) imgs);
            intent.putExtra("attendance_detail_id", attendance_detail_id);
            // 没有备注时也传空字符串，修改页才会提交新填的备注
            intent.putExtra("comment", comment == null ? "" : comment);
            // Request code 1 is not checked on return: onActivityResult finishes for every request
            // and result code.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 修改页返回后回到记录页，记录页重新加载当天的打卡
        finish();
    }
}
