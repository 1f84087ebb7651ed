/*
 * Lets the user pick a time with a TimePickerView and saves it as either start_work_time or
 * off_work_time, chosen by the intent extra "from". The picker listener converts each picked text
 * with TimeTools.createTime. It stores the result in the field that matches "from", or the current
 * time when the conversion returns null. A save tap posts that field through update while a
 * progress dialog is shown. An errcode of "200" returns result 10001 and closes the screen, any
 * other code shows the server's msg, and back returns 10002.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.TimePickerView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSetTimeActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_save;
    private TimePickerView tpv_start_work;
    private String department_id;
    /**
     * Must be set by the caller. equals is called on it in both the picker listener and the save
     * branch, so a missing extra throws.
     */
    String from;
    /**
     * Only the field that matches "from" is ever written on one launch. It stays null until the
     * picker reports a time.
     */
    String start_work_time;String off_work_time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_time, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        department_id = intent.getStringExtra("department_id");
        from = intent.getStringExtra("from");
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tpv_start_work = (TimePickerView) findViewById(R.id.tpv_start_work);

    }

    private void bindListeners() {
        tv_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        tpv_start_work.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

            @Override
            public void getTime(String timeText) {
                // createTime returns null for text it cannot convert. curTime is computed on every
                // call so it can stand in for that case.
                String time = TimeTools.createTime(timeText);
                String curTime = TimeTools.getCurTime();
                if (time != null) {
                    // When "from" is neither of the two keys, nothing is stored.
                    if(from.equals("start_work_time")){
                        start_work_time = time;
                    }else if(from.equals("off_work_time")){
                        off_work_time = time;
                    }


                }else{
                    if(from.equals("start_work_time")){
                        start_work_time = curTime;
                    }else if(from.equals("off_work_time")){
                        off_work_time = curTime;
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back:
                Intent intent = new Intent();
                // 10002 tells the caller no time was saved.
                setResult(10002, intent);
                finish();
                break;
            // If the picker was never moved, the saved value falls back to
            // TimeTools.getCurTime(), the same form the listener stores as its fallback.
            case R.id.tv_save:
                // When "from" matches neither key, the save tap sends nothing and the screen stays
                // open.
                if(from.equals("start_work_time")){
                    if (start_work_time == null){
                        start_work_time = TimeTools.getCurTime();
                    }
                    update("start_work_time", start_work_time);

                }else  if(from.equals("off_work_time")){
                    if (off_work_time == null){
                        off_work_time = TimeTools.getCurTime();
                    }
                    update("off_work_time", off_work_time);
                }


                break;
            default:
                break;
        }
    }
    /**
     * Unlike the sibling screens, this method shows a progress dialog instead of the loading
     * state. It POSTs a JSON body of value, key and unit_id (all strings) to
     * updateAttendanceThirdSet, with the stored token as the Authorization header.
     */
    private void update(String key, String value) {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceThirdSet;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("value", value);
        hasMap.put("key", key);
        hasMap.put("unit_id", unit_id);
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The dialog is shown only after the body is built. Each callback dismisses it first, so
        // it never stays on screen after a response.
        final Dialog dialog = Util.createProgressDialog(context, "正在设置");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                // A transport failure only shows a toast and logs the error text, so the user can
                // tap save again.
                ToastUtils.imgmsg(context, "网络连接失败", false);
                UtilLog.e("tag", "" + s);


            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                UtilLog.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    // msg is read before the branch so it can be shown on a non-200 code. If
                    // either field is missing, the catch only prints the trace and shows no toast.
                    String msg = json.getString("msg");
                    if (errcode.equals("200"))
                    {
                        ToastUtils.imgmsg(context, "设置成功", true);
                        Intent in=new Intent();
                        // The result is set before finish() so the caller receives 10001.
                        setResult(10001,in);
                        finish();
                    } else {
                        // The server's own message is shown, and the screen stays open for another
                        // try.
                        ToastUtils.imgmsg(context, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

}
