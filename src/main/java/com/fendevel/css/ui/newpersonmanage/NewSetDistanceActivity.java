/*
 * Lets the user choose one of five clock-in ranges (100, 300, 500, 1000 or 2000) and saves the
 * choice as soon as a row is tapped. A tap shows that row's check mark, locks the other rows,
 * stores the value in clock_range and posts it through update under the key "clock_range". An
 * errcode of "200" returns result 10001 and closes the screen. Every failure path calls
 * unlockRows, so a new range can be picked. Back returns 10002.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSetDistanceActivity extends BaseActivity {
    private ImageView iv_back;
    private ImageView iv_distance_100;
    private ImageView iv_distance_300;
    private ImageView iv_distance_500;
    private ImageView iv_distance_1000;
    private ImageView iv_distance_2000;
    private String project_group_id;
    private RelativeLayout rl_distance_100;
    private RelativeLayout rl_distance_300;
    private RelativeLayout rl_distance_500;
    private RelativeLayout rl_distance_1000;
    private RelativeLayout rl_distance_2000;
    /**
     * Holds the range of the row tapped last. It is passed to update as an int, which is boxed to
     * an Integer.
     */
    private int clock_range;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_distance, R.id.ll_personnel_title, R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_distance_100 = (ImageView) findViewById(R.id.iv_distance_100);
        iv_distance_300 = (ImageView) findViewById(R.id.iv_distance_300);
        iv_distance_500 = (ImageView) findViewById(R.id.iv_distance_500);
        iv_distance_1000 = (ImageView) findViewById(R.id.iv_distance_1000);
        iv_distance_2000 = (ImageView) findViewById(R.id.iv_distance_2000);
        rl_distance_100 = (RelativeLayout) findViewById(R.id.rl_distance_100);
        rl_distance_300 = (RelativeLayout) findViewById(R.id.rl_distance_300);
        rl_distance_500 = (RelativeLayout) findViewById(R.id.rl_distance_500);
        rl_distance_1000 = (RelativeLayout) findViewById(R.id.rl_distance_1000);
        rl_distance_2000 = (RelativeLayout) findViewById(R.id.rl_distance_2000);

    }

    private void bindListeners() {
        // Each row and the back image send their clicks to this activity's onClick.
        iv_back.setOnClickListener(this);

        rl_distance_100.setOnClickListener(this);
        rl_distance_300.setOnClickListener(this);
        rl_distance_500.setOnClickListener(this);
        rl_distance_1000.setOnClickListener(this);
        rl_distance_2000.setOnClickListener(this);
    }

    /**
     * Makes all five rows clickable again. It does not hide any check mark that was made visible,
     * so after a failure the tapped row keeps its mark.
     */
    private void unlockRows() {
        rl_distance_100.setClickable(true);
        rl_distance_300.setClickable(true);
        rl_distance_500.setClickable(true);
        rl_distance_1000.setClickable(true);
        rl_distance_2000.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // 10002 tells the caller no range was saved. Success returns 10001 instead.
                setResult(10002, intent);
                finish();
                break;

            // The row's check mark is shown and the other four rows are disabled before the
            // request starts, so a second, different range cannot be sent while it runs. The
            // tapped row itself stays clickable.
            case R.id.rl_distance_100:
                iv_distance_100.setVisibility(View.VISIBLE);

                // These rows are enabled again after a failed request.
                rl_distance_300.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_1000.setClickable(false);
                rl_distance_2000.setClickable(false);
                // The field is set before the call so that the value sent matches the row just
                // tapped, here the number 100.
                clock_range = 100;
                update("clock_range",clock_range);

                break;
            // Same steps as the 100 row, except that every row but 300 is locked and 300 is sent.
            case R.id.rl_distance_300:
                iv_distance_300.setVisibility(View.VISIBLE);

                rl_distance_100.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_1000.setClickable(false);
                rl_distance_2000.setClickable(false);
                clock_range = 300;
                update("clock_range",clock_range);

                break;
            // Same steps as the 100 row, except that every row but 500 is locked and 500 is sent.
            case R.id.rl_distance_500:
                iv_distance_500.setVisibility(View.VISIBLE);

                rl_distance_100.setClickable(false);
                rl_distance_300.setClickable(false);
                rl_distance_1000.setClickable(false);
                rl_distance_2000.setClickable(false);
                clock_range = 500;
                update("clock_range",clock_range);

                break;
            // Same steps as the 100 row, except that every row but 1000 is locked and 1000 is
            // sent.
            case R.id.rl_distance_1000:
                iv_distance_1000.setVisibility(View.VISIBLE);

                rl_distance_100.setClickable(false);
                rl_distance_300.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_2000.setClickable(false);
                clock_range = 1000;
                update("clock_range",clock_range);

                break;
            // Same steps as the 100 row, except that every row but 2000 is locked and 2000 is
            // sent.
            case R.id.rl_distance_2000:
                iv_distance_2000.setVisibility(View.VISIBLE);

                rl_distance_100.setClickable(false);
                rl_distance_300.setClickable(false);
                rl_distance_500.setClickable(false);
                rl_distance_1000.setClickable(false);
                clock_range = 2000;
                update("clock_range",clock_range);

                break;
            default:
                break;
        }
    }

    /**
     * Posts one key/value pair to updateAttendanceThirdSet, with unit_id from SpUtils and the
     * stored token as the Authorization header. The map is typed String to Object, so value keeps
     * its own type. Gson writes an Integer 300 as the JSON number 300, not as the string "300"
     * that the String-typed maps in the sibling screens produce.
     */
    private void update(String key, Object value) {
        // Shows the loading state. The callbacks below end it through loadSuccess or loadNonet.
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceThirdSet;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<String, Object>();
        hasMap.put("value",value);
        hasMap.put("key",key);
        hasMap.put("unit_id", unit_id);
        Gson gson = new Gson();
        // If UTF-8 is rejected, the trace is printed and the request goes out without a body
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
                loadNonet();
                unlockRows();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading state ends before parsing, whatever the response holds.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    // A response with no "msg" field throws here and goes to the catch, which
                    // shows the no-network state with every row enabled again.
                    json.getString("msg");
                    // errcode is compared as a string, and only "200" counts as success.
                    if (errcode.equals("200"))
                    {
                        Intent in=new Intent();
                        // The result is set before finish() so the caller receives 10001.
                        setResult(10001,in);
                        ToastUtils.shortgmsg(context,"设置成功");
                        finish();
                    }
                    else {
                        // A non-200 code is handled like a failed request: the no-network state is
                        // shown and the rows are enabled again.
                        loadNonet();
                        unlockRows();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                    unlockRows();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

}
