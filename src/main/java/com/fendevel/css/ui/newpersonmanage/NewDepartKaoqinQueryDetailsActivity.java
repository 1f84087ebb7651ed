/*
 * Shows one person's attendance records for a single month, one row per day. onCreate reads the
 * person, year, month and department from the launching intent and binds the views. It then sets
 * the title and the department row, and requests the records with a GET that carries the stored
 * token and unit id. The response's msg field is parsed into KaoqinResult, and its records feed
 * MyAdapter. A failure or a non-200 errcode switches to the base activity's no-network state,
 * whose reload runs the same request again; tapping a row opens NewCheckOnWorkStatusActivity for
 * that record.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.BaseListAdapter;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.StringUtil;
import com.fendevel.css.utils.UtilLog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分部门考勤查询
 */
public class NewDepartKaoqinQueryDetailsActivity extends BaseActivity {


    /**
     * Filled once from intent extras in fetchIntent; each may be null when the caller omits that
     * extra.
     */
    private String user_id, year, month, department_name, user_name;
    private TextView tv_depart_name, tv_no_data;
    private ListView lv;
    private LinearLayout ll_depart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.depart_kaoqin_query_details);
        // Extras must be read before initDatas and getDatas use them, and views must be bound
        // before initDatas touches ll_depart and tv_depart_name.
        fetchIntent();
        bindViews();
        initDatas();
        getDatas();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        user_id = intent.getStringExtra("user_id");
        year = intent.getStringExtra("year");
        month = intent.getStringExtra("month");
        department_name = intent.getStringExtra("department_name");
        user_name = intent.getStringExtra("user_name");
    }

    private void initDatas() {
        // The title is the user name, then the month, then a fixed suffix; with month "5" it reads
        // user_name + "5月考勤记录". A null extra appears as the text "null".
        setBaseTitle(user_name + month + "月考勤记录");
        // With no department name, the whole department row is hidden instead of showing an empty
        // label.
        if (StringUtil.isNullOrEmpty(department_name)) {
            ll_depart.setVisibility(View.GONE);
        } else {
            tv_depart_name.setText(department_name);
        }
    }


    private void bindViews() {
        tv_depart_name = (TextView) findViewById(R.id.tv_depart_name);
        lv = (ListView) findViewById(R.id.lv);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        ll_depart = (LinearLayout) findViewById(R.id.ll_depart);
    }

    private void getDatas() {
        loadStart();
        // Token and unit id come from shared preferences with null defaults.
        String token = SpUtils.getInstance(context).get("token", null);
        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
        String url = ConstantUtils.getAttendanceThirdMonthRecord;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The "" + prefix turns a null value into the literal text "null" rather than throwing.
        params.addQueryStringParameter("unit_id", "" + unit_id);
        params.addQueryStringParameter("user_id", "" + user_id);
        params.addQueryStringParameter("year", "" + year);
        params.addQueryStringParameter("month", "" + month);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", s);
                // A transport failure shows the retry state; onReloadClick then sends the same
                // request again.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode is read as text and compared with "200". On success, msg holds the
                    // payload JSON as a string.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    UtilLog.e("tag", msg);
                    if (errcode.equals("200")) {
                        KaoqinResult kaoqinResult = JsonUtils.ToGson(msg, KaoqinResult.class);
                        // A null or empty list leaves the ListView without an adapter and reveals
                        // the no-data label.
                        if (kaoqinResult.attendances != null && kaoqinResult.attendances.size() > 0) {
                            lv.setAdapter(new MyAdapter(context, kaoqinResult.attendances));
                        } else {
                            //无数据
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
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
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }

    /**
     * Gson target for the msg payload; the field names must match the JSON keys.
     */
    class KaoqinResult implements Serializable {
        public List<Record> attendances;

        class Record implements Serializable {
            public String attendance_id;
            public int year;
            public int month;
            public int day;
            /**
             * 0 is shown as normal; every other value is shown as abnormal.
             */
            public int status;
            /**
             * Divided by 3600 for display in hours.
             */
            public double working_time;
        }
    }

    /**
     * Renders each Record as date, hours and status, and makes a tap open the per-day detail
     * screen.
     */
    class MyAdapter extends BaseListAdapter<KaoqinResult.Record> {

        public MyAdapter(Context context, List<KaoqinResult.Record> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag, so inflation and view lookups
            // happen only for new rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_depart_kaoqin_details, null);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_time_kuadu = (TextView) convertView.findViewById(R.id.tv_time_kuadu);
                viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                viewHolder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final KaoqinResult.Record record = list.get(position);
            // Builds year-MM-DD by zero-padding a month or day below 10; month 3 and day 7 give
            // year + "-03-07".
            String str = record.year + "-";
            if (record.month < 10) {
                str = str + "0" + record.month + "-";
            } else {
                str = str + record.month + "-";
            }
            if (record.day < 10) {
                str = str + "0" + record.day;
            } else {
                str = str + record.day;
            }
            viewHolder.tv_time.setText(str);
            // Dividing by 3600.00 gives fractional hours: 27000 becomes 7.5, and the label reads
            // "7.5/h".
            viewHolder.tv_time_kuadu.setText(record.working_time/3600.00+"/h");
            if (record.status == 0) {
                viewHolder.tv_state.setText("正常");
                viewHolder.tv_state.setTextColor(getResources().getColor(R.color.font_black));
            } else {
                viewHolder.tv_state.setText("异常");
                viewHolder.tv_state.setTextColor(getResources().getColor(R.color.bg_red));
            }
            viewHolder.ll_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewCheckOnWorkStatusActivity.class);
                    intent.putExtra("attendance_id", record.attendance_id);
                    // Unlike the displayed label, this date is not zero-padded: month 3 and day 7
                    // give year + "-3-7".
                    intent.putExtra("clickDays", record.year + "-" + record.month + "-" + record.day);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView tv_time;
            private TextView tv_time_kuadu;
            private TextView tv_state;
            private LinearLayout ll_parent;
        }
    }
}
