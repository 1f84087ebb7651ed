/*
 * Lets the user tick days of the week and saves them as one attendance setting. onCreate loads the
 * layout, binds the seven day check boxes plus the save and back views, and sends both clicks to
 * onClick. A save tap turns each checked box into its digit and joins the digits into one string.
 * update posts that string under the key "work_day". An errcode of "200" returns result 10001 and
 * closes the screen, and back returns 10002.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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
import com.fendevel.css.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSetDayActivity extends BaseActivity {
    private TextView tv_save;
    private ImageView iv_back;
    private CheckBox cb_day_7;
    private CheckBox cb_day_1;
    private CheckBox cb_day_2;
    private CheckBox cb_day_3;
    private CheckBox cb_day_4;
    private CheckBox cb_day_5;
    private CheckBox cb_day_6;
    /**
     * Rebuilt on each save tap. It holds the digit string of each checked box, added in the fixed
     * order 1 to 7.
     */
    private ArrayList dayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_day, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        getIntent();
    }

    private void bindViews() {
        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        cb_day_7 = (CheckBox) findViewById(R.id.cb_day_7);
        cb_day_1 = (CheckBox) findViewById(R.id.cb_day_1);
        cb_day_2 = (CheckBox) findViewById(R.id.cb_day_2);
        cb_day_3 = (CheckBox) findViewById(R.id.cb_day_3);
        cb_day_4 = (CheckBox) findViewById(R.id.cb_day_4);
        cb_day_5 = (CheckBox) findViewById(R.id.cb_day_5);
        cb_day_6 = (CheckBox) findViewById(R.id.cb_day_6);

    }

    private void bindListeners() {
        // Both views use this activity as their listener, so both taps arrive in onClick below.
        tv_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_save:
                dayList = new ArrayList();
                // With no box checked, a toast is shown and the method returns before any request,
                // so an empty work_day is never sent.
                if(!cb_day_1.isChecked()&&!cb_day_2.isChecked()&&!cb_day_3.isChecked()&&!cb_day_4.isChecked()&&!cb_day_5.isChecked()&&!cb_day_6.isChecked()&&!cb_day_7.isChecked()){
                    ToastUtils.shortgmsg(context,"请选择工作日");
                    return;
                }
                // The boxes are tested from 1 up to 7 whatever their order on screen, so the
                // digits always come out ascending.
                if(cb_day_1.isChecked()){
                    dayList.add("1");
                }
                if(cb_day_2.isChecked()){
                    dayList.add("2");
                }
                if(cb_day_3.isChecked()){
                    dayList.add("3");
                }
                if(cb_day_4.isChecked()){
                    dayList.add("4");
                }
                if(cb_day_5.isChecked()){
                    dayList.add("5");
                }
                if(cb_day_6.isChecked()){
                    dayList.add("6");
                }
                if(cb_day_7.isChecked()){
                    dayList.add("7");
                }

                // The digits are joined with no separator. Ticking days 1, 2 and 5 gives "125".
                // Each day is one character, so a reader can split the string back into days.
                String work_day = "";
                for(int i=0;i<dayList.size();i++){
                    work_day = work_day+dayList.get(i);
                }
                update("work_day",work_day);

                break;
            case R.id.iv_back:
                Intent intent = new Intent();
                // 10002 tells the caller nothing was saved. A successful save returns 10001
                // instead.
                setResult(10002, intent);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Shows the loading state, then reads token and unit_id from SpUtils (null when never stored).
     * It builds a JSON body of value, key and unit_id with Gson and POSTs it to
     * updateAttendanceThirdSet with the token as the Authorization header. value.toString() is
     * called, so value must not be null.
     */
    private void update(String key, Object value) {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceThirdSet;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("value", value.toString());
        hasMap.put("key", key);
        hasMap.put("unit_id", unit_id);
        Gson gson = new Gson();
        // If UTF-8 is rejected, the trace is printed and the request is still sent without a body
        // entity.
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Any transport failure shows the no-network state. No message is given.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading state is ended before parsing, so it clears whatever the response
                // holds.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    // The value is thrown away. A response with no "msg" field throws, and the
                    // catch shows the no-network state.
                    json.getString("msg");
                    // errcode is compared as a string, and only "200" counts as success. Any other
                    // code gives the same no-network state as a failed request.
                    if (errcode.equals("200"))
                    {
                        Intent in=new Intent();
                        setResult(10001,in);
                        ToastUtils.shortgmsg(context,"设置成功");
                        finish();
                    }
                    else {
                        loadNonet();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

}
