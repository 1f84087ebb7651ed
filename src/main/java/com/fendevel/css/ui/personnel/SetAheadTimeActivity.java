/*
 * Offers six fixed values (5, 10, 15, 20, 30 and 60) and saves the tapped one under the key
 * "clock_in_alert" with a PUT to the attendance-setting endpoint. The project group is taken from
 * the launching intent. A tap shows its row's check icon and makes the other five rows unclickable
 * while the request runs. A failure makes all six rows clickable again, while a success returns
 * result 10001 and closes. Back returns result 10002 without saving anything.
 */
package com.fendevel.css.ui.personnel;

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

public class SetAheadTimeActivity extends BaseActivity {

    /**
     * One row per value. Each rl_time_N row pairs with the iv_time_N icon of the same number and
     * sends N.
     */
    private RelativeLayout rl_time_5, rl_time_10, rl_time_15, rl_time_20, rl_time_30, rl_time_60;
    private ImageView iv_back, iv_time_5, iv_time_10, iv_time_15, iv_time_20, iv_time_30, iv_time_60;
    /**
     * Read once from the intent and sent in every update body.
     */
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_set_ahead_time, R.id.ll_personnel_title, R.id.tv_title_personnel);

        fetchIntent();
        // Views must be bound before bindListeners sets click listeners on them.
        bindViews();
        bindListeners();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_time_5 = (ImageView) findViewById(R.id.iv_time_5);
        iv_time_10 = (ImageView) findViewById(R.id.iv_time_10);
        iv_time_15 = (ImageView) findViewById(R.id.iv_time_15);
        iv_time_20 = (ImageView) findViewById(R.id.iv_time_20);
        iv_time_30 = (ImageView) findViewById(R.id.iv_time_30);
        iv_time_60 = (ImageView) findViewById(R.id.iv_time_60);
        rl_time_5 = (RelativeLayout) findViewById(R.id.rl_time_5);
        rl_time_10 = (RelativeLayout) findViewById(R.id.rl_time_10);
        rl_time_15 = (RelativeLayout) findViewById(R.id.rl_time_15);
        rl_time_20 = (RelativeLayout) findViewById(R.id.rl_time_20);
        rl_time_30 = (RelativeLayout) findViewById(R.id.rl_time_30);
        rl_time_60 = (RelativeLayout) findViewById(R.id.rl_time_60);
    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);
        rl_time_5.setOnClickListener(this);
        rl_time_10.setOnClickListener(this);
        rl_time_15.setOnClickListener(this);
        rl_time_20.setOnClickListener(this);
        rl_time_30.setOnClickListener(this);
        rl_time_60.setOnClickListener(this);
    }

    /**
     * Re-enables all six rows after a failed save so another value can be picked.
     */
    private void unlockRows() {
        rl_time_5.setClickable(true);
        rl_time_10.setClickable(true);
        rl_time_15.setClickable(true);
        rl_time_20.setClickable(true);
        rl_time_30.setClickable(true);
        rl_time_60.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Back sets result code 10002 with an empty intent, distinct from the 10001 a
                // successful save returns.
                setResult(10002, intent);
                finish();
                break;
            // Every row case follows one pattern: show its own icon, make the other five rows
            // unclickable, then send its value. For example, tapping rl_time_15 sends
            // "clock_in_alert" with the value 15. The tapped row itself stays clickable.
            case R.id.rl_time_5:
                iv_time_5.setVisibility(View.VISIBLE);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert", 5);
                break;
            case R.id.rl_time_10:
                iv_time_10.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert", 10);
                break;
            case R.id.rl_time_15:
                iv_time_15.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert", 15);
                break;
            case R.id.rl_time_20:
                iv_time_20.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_30.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert", 20);
                break;
            case R.id.rl_time_30:
                iv_time_30.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_60.setClickable(false);
                update("clock_in_alert", 30);
                break;
            case R.id.rl_time_60:
                iv_time_60.setVisibility(View.VISIBLE);
                rl_time_5.setClickable(false);
                rl_time_10.setClickable(false);
                rl_time_15.setClickable(false);
                rl_time_20.setClickable(false);
                rl_time_30.setClickable(false);
                update("clock_in_alert", 60);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a JSON body from a map holding key, value, project_group_id and unit_id, and sends it
     * with the stored token as the Authorization header. Gson writes the Integer values the
     * callers pass as JSON numbers, for example "value":15. The token and unit_id come from
     * SpUtils and are null when absent.
     */
    private void update(final String key, final Object obj) {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceSetting;
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<String, Object>();
        hasMap.put("value", obj);
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("key", key);
        hasMap.put("unit_id", unit_id);
        Gson gson = new Gson();
        // UTF-8 is a charset every Java platform must support, so this catch is not reached for
        // this encoding.
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(
                HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On a network failure the no-network state is shown and all six rows
                        // become tappable again, so the user can retry by picking a value.
                        loadNonet();
                        unlockRows();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // loadSuccess runs before the body is checked. The error branches below
                        // then switch to the no-network state.
                        loadSuccess();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(responseInfo.result);
                            String str = json.getString("errcode");
                            // "msg" is read only to require it. A response without it throws and
                            // shows the no-network state with every row enabled again.
                            json.getString("msg");
                            // On errcode "200" the screen returns result 10001 and closes. Any
                            // other code shows the no-network state and enables every row
                            // again.
                            if (str.equals("200")) {
                                Intent in = new Intent();
                                setResult(10001, in);
                                ToastUtils.shortgmsg(context, "设置成功");
                                finish();
                            } else {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
