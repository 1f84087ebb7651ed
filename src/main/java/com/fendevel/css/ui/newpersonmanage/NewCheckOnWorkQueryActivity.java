/*
 * Shows one day's attendance records for a department and lets the user change the day, the
 * department and a status filter. Three kinds of field carry the query between handlers: content
 * holds the department id, clickYear/clickMonth/clickDay hold the chosen day with a 1-based month,
 * and type holds the status filter. The date picker, the radio buttons, the department popup and
 * the reload hook all end in getData. getData sends a GET with the stored token, filters the
 * returned rows by status and installs a fresh list adapter. onCreate must run fetchIntent and
 * bindViews before bindListeners, and must seed today's date before initData, because the first
 * query reads those fields.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.AttendanceDayRecord;
import com.fendevel.css.bean.DepartmentInfo;
import com.fendevel.css.bean.GetAttendaceUnitDepartment;
import com.fendevel.css.bean.GetAttendanceProjectGroupUnits;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.personnel.Calendar.CalendarView;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCheckOnWorkQueryActivity extends BaseActivity {
    private CalendarView calendar;
    /**
     * Shared "yyyy-MM-dd" format that getWeekOfDate parses with, so it must be assigned before
     * that method is first called; onCreate does so before setting the day label.
     */
    SimpleDateFormat formatter;
    private ImageView iv_back;
    private TextView show_calendar;
    private TextView hide_calendar;
    private TextView tv_day_detail;
    private String date = null;
    private MyDayAdapter myDayAdapter;
    /**
     * Selected day sent to the server. The month is 1-based on both paths: onCreate parses it from
     * the formatted date, and the picker adds 1 to Calendar.MONTH.
     */
    int clickDay, clickMonth, clickYear;
    /**
     * Selected day as yyyy-MM-dd text, handed to the detail screen when a row is tapped.
     */
    String clickDays;
    /**
     * 0 keeps every row, 1 keeps rows whose status prints as "0.0", and 2 keeps "1.0" rows.
     * getData filters by the value passed to it, not by this field.
     */
    int type = 0;//标记单选按钮的点击状态
    private String department_id;
    private String token;
    private RadioButton rb_all, rb_normal, rb_unormal;
    private String unit_type;
    private TextView tv_unit_name;
    private RelativeLayout rl_choose_unit;
    private List<GetAttendanceProjectGroupUnits.Unit> units = new ArrayList<>();
    private ImageView iv_find;
    private TextView tv_choose_department;
    private RelativeLayout btn_choose_task;
    private PopupWindow pw_choose_task;
    private View pwView;
    private ListView lv_extra_task;
    private MyTaskAdapter extraTaskAdapter;

    private Button btn_add;

    /**
     * Departments from getTaskList; the lv_extra_task click handler indexes into this list, which
     * stays null until that request succeeds.
     */
    private ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items;
    private EditText edt_extra_name;
    /**
     * Department id used for every query. Null means none has been chosen yet, and callers then
     * send "0".
     */
    private String content;

    private String unit_id;
    /**
     * Backing list of DepartmentAdpter, replaced as a whole by getAttendaceUnitDepartment before
     * the popup is shown.
     */
    private List<GetAttendaceUnitDepartment.DepartmentBean> departments = new ArrayList<>();

    private MyListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_query, R.id.ll_personnel_title, R.id.tv_title_personnel);
        // fetchIntent must come first: initData reads department_id from it, and
        // getAttendaceUnitDepartment reads the token field it sets.
        fetchIntent();
        bindViews();
        // Listeners are attached after bindViews because they need the views it looks up; this
        // call also starts the background task for the current month.
        bindListeners();
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
         date = formatter.format(curDate);
        if (date != null) {
            // Splits the text on its first and last hyphen. A month part "05" parses to 5,
            // matching the 1-based month the picker produces.
            int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
            int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            int day = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1, date.length()));
            try {
                tv_day_detail.setText(date+"  "+getWeekOfDate(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            clickDay = day;
            clickMonth = month;
            clickYear = years;
            clickDays = date;
        }
        // Runs after the day fields are seeded, so the first query targets today.
        initData();
    }

    private void initData() {
        // Hides the unit chooser and shows the department chooser, which is the one wired to
        // getAttendaceUnitDepartment.
        rl_choose_unit.setVisibility(View.GONE);
        btn_choose_task.setVisibility(View.VISIBLE);
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        // When no department was passed in, nothing is queried until the user picks a date, a
        // filter or a department.
        if(department_id!=null) {
            content = department_id;
            getData(department_id, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
        }
    }

    //   根据年月日获取星期几
    public String getWeekOfDate(String pTime) throws ParseException {
        String Week = "";
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        // Throws ParseException when pTime does not match yyyy-MM-dd. Callers catch it before
        // setText runs, so the label keeps its previous text.
        cal.setTime(formatter.parse(pTime));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weekDays,
        // which starts on Sunday. For example, Monday is 2 and maps to index 1.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        Week = weekDays[w];
        return Week;
    }

    private void fetchIntent() {
        // department_id comes from the launching intent and may be null; token and unit_type come
        // from stored preferences.
        department_id = getIntent().getStringExtra("department_id");
        token = SpUtils.getInstance(context).get("token", null);
        unit_type = SpUtils.getInstance(context).get("unit_type", null);
    }

    private void bindViews() {
        calendar = ((CalendarView) findViewById(R.id.calendar));
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_choose_task = ((RelativeLayout) findViewById(R.id.btn_choose_task));
        // The popup's list, name field and add button are looked up in this inflated view, not in
        // the activity layout.
        pwView = View.inflate(getApplicationContext(), R.layout.extra_list_head, null);
        pw_choose_task = new PopupWindow(getApplicationContext());
        lv_extra_task = ((ListView) pwView.findViewById(R.id.lv_extra_task));
        edt_extra_name = ((EditText) pwView.findViewById(R.id.edt_extra_name));
        btn_add = ((Button) pwView.findViewById(R.id.btn_add));
        tv_choose_department = ((TextView) findViewById(R.id.tv_choose_department));
        show_calendar = (TextView) findViewById(R.id.show_calendar);
        hide_calendar = (TextView) findViewById(R.id.hide_calendar);
        tv_day_detail = (TextView) findViewById(R.id.tv_day_detail);
        listview = (MyListView) findViewById(R.id.listview);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_normal = (RadioButton) findViewById(R.id.rb_normal);
        rb_unormal = (RadioButton) findViewById(R.id.rb_unormal);
        iv_find = (ImageView) findViewById(R.id.iv_find);
        tv_unit_name = ((TextView) findViewById(R.id.tv_unit_name));
        rl_choose_unit = (RelativeLayout) findViewById(R.id.rl_choose_unit);

    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);
        show_calendar.setOnClickListener(this);
        hide_calendar.setOnClickListener(this);
        rl_choose_unit.setOnClickListener(this);
        // Opens the department query screen without expecting a result.
        iv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewDepartKaoqinQueryActivity.class);
                startActivity(intent);
            }
        });
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
            }

            @Override
            public void onDateSelected(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int year = c.get(Calendar.YEAR); // 获取当前年份
                int month = c.get(Calendar.MONTH) + 1;// 获取当前月份
                int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
                try {
                    tv_day_detail.setText(sdf.format(date) + "  " + getWeekOfDate(sdf.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The shared day fields are updated before querying, so later filter clicks and
                // reloads reuse this day.
                clickDays = sdf.format(date);
                clickYear = year;
                clickMonth = month;
                clickDay = day;
                // content holds the department id picked from a list or passed in the intent.
                // While there is none, "0" is sent instead.
                if (content != null) {
                    getData(content, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                } else {
                    getData("0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                }
            }
        });
        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onChangedToPreMonth(Date dateOfMonth) {
                // Loads the month's data in the background. The selected day and the list are left
                // unchanged, and the toast shows the new month as a 1-based number.
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR); // 获取当前年份
                int month = c.get(Calendar.MONTH) + 1;// 获取当前月份
                int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onChangedToNextMonth(Date dateOfMonth) {
                // Same steps as the previous-month handler, for the following month.
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR); // 获取当前年份
                int month = c.get(Calendar.MONTH) + 1;// 获取当前月份
                int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
            }
        });

        // Starts the month task once, for the current month, when the listeners are bound.
        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
        btn_choose_task.setOnClickListener(this);
        lv_extra_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies the tapped department's name into the field and its id into content. The
                // tap itself sends no query; the next query, such as the one from btn_add, uses
                // the new id.
                edt_extra_name.setText(items.get(i).getDepartment_name());
                content = String.valueOf(items.get(i).getDepartment_id());
            }
        });
        btn_add.setOnClickListener(this);
        rb_unormal.setOnClickListener(this);
        rb_normal.setOnClickListener(this);
        rb_all.setOnClickListener(this);
    }

    /**
     * 随机模拟后台取得数据
     *
     * @param year
     * @param month
     * @return
     */
    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
        // Builds two lists of Calendars set to midnight on random days 1 to 30 of the given month,
        // 15 entries in the first list and 21 in the second. month is 1-based text and is shifted
        // to Calendar's 0-based month, so "3" becomes 2.
        List<List<Calendar>> data = new ArrayList<List<Calendar>>();

        int yearI = Integer.parseInt(year);
        int monthI = Integer.parseInt(month) - 1;

        Calendar cal;
        int day;
        List<Calendar> feeds = new ArrayList<Calendar>();
        for (int i = 0; i < 15; i++) {
            day = new Random().nextInt(30) + 1;
            cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            feeds.add(cal);
        }
        data.add(feeds);

        List<Calendar> calendars = new ArrayList<Calendar>();
        for (int i = 0; i < 21; i++) {
            day = new Random().nextInt(30) + 1;
            cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            calendars.add(cal);
        }
        data.add(calendars);
        return data;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids not listed in this switch are ignored here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Returns result code 10002 with an empty intent before closing.
                setResult(10002, intent);
                finish();
                break;
            case R.id.show_calendar:
                calendar.setVisibility(View.VISIBLE);
                show_calendar.setVisibility(View.GONE);
                hide_calendar.setVisibility(View.VISIBLE);
                break;
            case R.id.hide_calendar:
                calendar.setVisibility(View.GONE);
                show_calendar.setVisibility(View.VISIBLE);
                hide_calendar.setVisibility(View.GONE);
                break;
            case R.id.btn_choose_task:
                // Fetches the departments; the popup opens only after they arrive.
                getAttendaceUnitDepartment();
                break;
            case R.id.rb_all:
                // Each radio button stores its filter in type before querying, so later date picks
                // keep the same filter.
                type = 0;
                getData(content != null ? content : "0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                break;
            case R.id.rb_normal:
                type = 1;
                getData(content != null ? content : "0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                break;
            case R.id.rb_unormal:
                type = 2;
                getData(content != null ? content : "0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                break;
            case R.id.btn_add:
                // An empty name does nothing. Otherwise the label takes the typed name, the popup
                // closes and the list reloads with filter 0, whichever radio button is checked.
                if (!edt_extra_name.getText().toString().isEmpty()) {
                    tv_choose_department.setText(edt_extra_name.getText().toString());
                    pw_choose_task.dismiss();
                    if (content != null) {
                        getData(content, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
                    } else {
                        getData("0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
                    }
                }
                break;
        }
    }

    /**
     * 获取日考勤记录列表
     *
     * @param department_id
     * @param year
     * @param month
     * @param day
     */
    private void getData(String department_id, String year, String month, String day, final int type) {
        Log.e("department_id", department_id);
        final Dialog dialog = Util.createProgressDialog(context, null);
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getAttThirdDayRecord;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The Authorization header carries the stored token as is. The day goes out as three
        // separate values without zero padding, such as month "5" and day "9", because they come
        // from String.valueOf.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("department_id", department_id);
        params.addQueryStringParameter("year", year);
        params.addQueryStringParameter("month", month);
        params.addQueryStringParameter("day", day);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure control passes to the base class's loadNonet, and the current
                // list is left as it was.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("assigntask", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when errcode or msg is missing. The catch
                    // below only logs it, so the list keeps its old rows.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // The whole body is parsed again into the bean. Filtering uses the type
                        // argument captured when the request was made, so a filter change before
                        // the response arrives does not affect it.
                        AttendanceDayRecord attendanceDayRecord = JsonUtils.ToGson(responseInfo.result, AttendanceDayRecord.class);
                        List<AttendanceDayRecord.MsgBean.AttendancesBean> list = attendanceDayRecord.getMsg().getAttendances();
                        List<AttendanceDayRecord.MsgBean.AttendancesBean> newList = new ArrayList<>();
                        if (list != null && list.size() > 0) {
                            if (type == 0) {
                                newList.clear();
                                // For type 0 the adapter ends up holding the parsed list itself.
                                newList.addAll(list);
                                newList = list;
                            } else if (type == 1) {
                                newList.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    // Status is matched through its string form, so only values
                                    // that print exactly as "0.0" pass; type 2 keeps "1.0" in the
                                    // same way. A type outside 0 to 2 leaves newList empty.
                                    if (String.valueOf(list.get(i).getStatus()).equals("0.0")) {
                                        newList.add(list.get(i));
                                    }
                                }
                            } else if (type == 2) {
                                newList.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    if (String.valueOf(list.get(i).getStatus()).equals("1.0")) {
                                        newList.add(list.get(i));
                                    }
                                }
                            }
                            myDayAdapter = new MyDayAdapter(NewCheckOnWorkQueryActivity.this, newList);
                            listview.setAdapter(myDayAdapter);
                        } else {
                            // A null or empty result still installs an adapter over an empty list,
                            // which clears the rows of the previous query.
                            myDayAdapter = new MyDayAdapter(NewCheckOnWorkQueryActivity.this, newList);
                            listview.setAdapter(myDayAdapter);
                        }
                    } else {
                        // Any code other than "200" shows the server's msg in a toast and keeps
                        // the current list.
                        ToastUtils.shortgmsg(NewCheckOnWorkQueryActivity.this.context,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    获取任务列表
     */
    private void getTaskList() {
        // Loads the department list shown in lv_extra_task and fills items. The progress dialog is
        // dismissed on failure and at the start of every success path.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求...");
        dialog.show();
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getDepartments;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("assigntask", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    if (errcode.equals("200")) {
                        DepartmentInfo departmentInfo = JsonUtils.ToGson(responseInfo.result, DepartmentInfo.class);
                        List<DepartmentInfo.MsgEntity.DepartmentEntity> departmentList = departmentInfo.getMsg().getDepartments();
                        if (departmentList != null && departmentList.size() > 0) {
                            // A new list is made on each load, so the lv_extra_task click handler
                            // reads the same objects the adapter displays.
                            items = new ArrayList<>();
                            items.addAll(departmentList);
                            extraTaskAdapter = new MyTaskAdapter(NewCheckOnWorkQueryActivity.this, items);
                            lv_extra_task.setAdapter(extraTaskAdapter);
                        } else {
                            dialog.dismiss();
                        }

                    } else {
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Reload repeats the day query with filter 0 rather than the stored type, then refreshes
        // the department list.
        getData(content != null ? content : "0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
        getTaskList();
    }

    /**
     * 异步获取一个月的班绩记录
     */
    class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {
        Date dateOfMonth;
        List<List<Calendar>> calsList;

        public GetCalendarsOfMonthTask(Date dateOfMonth) {
            this.dateOfMonth = dateOfMonth;
        }

        @Override
        protected String doInBackground(Object... params) {
            // Runs on a worker thread. The month is converted to 1-based text because
            // getCalendarsOfMonth subtracts 1 again.
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);
            calsList = getCalendarsOfMonth("" + cal.get(Calendar.YEAR),
                    "" + (cal.get(Calendar.MONTH) + 1));

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground has stored calsList, and checks for the
            // two lists that getCalendarsOfMonth builds.
            if (calsList != null && calsList.size() > 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取部门列表
     */
    private void getAttendaceUnitDepartment() {
        String userId = SpUtils.getInstance(context).get("user_id", null);
        String url = ConstantUtils.getAttThirdDepartmentForMe;
        RequestParams params = new RequestParams();
        // Uses the token field read in fetchIntent, whereas getData reads the preference again on
        // each call.
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.i("getAttendance", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // msg is read as text and parsed a second time, so the department list
                        // must sit inside the msg value, not at the top level of the response.
                        GetAttendaceUnitDepartment getAttendaceUnitDepartment = JsonUtils.ToGson(msg, GetAttendaceUnitDepartment.class);
                        if (getAttendaceUnitDepartment.departments != null && getAttendaceUnitDepartment.departments.size() > 0) {
                            departments = getAttendaceUnitDepartment.departments;
                            // The popup opens only when at least one department came back;
                            // otherwise a toast reports that none were found.
                            showDepartmentPw();
                        } else {
                            ToastUtils.shortgmsg(NewCheckOnWorkQueryActivity.this.context,"没有相关部门");
                        }
                    } else {
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 展示部门选项
     */
    private void showDepartmentPw() {
        // A new ListView and adapter are built on each call and become the popup's content view,
        // so the popup always lists the latest departments.
        ListView unitlist = new ListView(context);
        DepartmentAdpter departmentAdpter = new DepartmentAdpter();
        unitlist.setAdapter(departmentAdpter);
        // Width matches the chooser button; height is fixed at 600, and PopupWindow sizes are in
        // pixels.
        pw_choose_task.setWidth(btn_choose_task.getWidth());
        pw_choose_task.setHeight(600);
        pw_choose_task.setContentView(unitlist);
        pw_choose_task.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_normal));
        // Because the popup is both focusable and outside-touchable, a tap outside it closes it.
        pw_choose_task.setFocusable(true);
        pw_choose_task.setOutsideTouchable(true);
        pw_choose_task.showAsDropDown(btn_choose_task);

    }

    /**
     * Reads the activity's departments field directly, so the rows reflect whichever list was
     * assigned last.
     */
    private class DepartmentAdpter extends BaseAdapter {
        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int i) {
            return departments.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            UnitHolder holder = null;
            if (convertView == null) {
                holder = new UnitHolder();
                convertView = View.inflate(context, R.layout.item_apply_unit, null);
                holder.tv_unit_name = (TextView) convertView.findViewById(R.id.tv_unit_name);
                holder.tv_is_apply = (TextView) convertView.findViewById(R.id.tv_is_apply);
                convertView.setTag(holder);
            } else {
                holder = (UnitHolder) convertView.getTag();
            }
            holder.tv_unit_name.setText(departments.get(i).department_name);
            holder.tv_is_apply.setVisibility(View.GONE);
            // The listener is on the name text, not on the whole row, and it is set again on every
            // bind so that it captures the current position.
            holder.tv_unit_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_choose_department.setText(departments.get(i).department_name);
                    content = departments.get(i).department_id;
                    // The list is emptied at once so the previous department's rows do not show
                    // while the new query, with filter 0, is in flight.
                    List<AttendanceDayRecord.MsgBean.AttendancesBean> newList = new ArrayList<>();
                    myDayAdapter = new MyDayAdapter(NewCheckOnWorkQueryActivity.this, newList);
                    listview.setAdapter(myDayAdapter);
                    getData(content, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
                    if (pw_choose_task != null && pw_choose_task.isShowing()) {
                        pw_choose_task.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    static class UnitHolder {
        public TextView tv_unit_name;
        public TextView tv_is_apply;
    }

    /**
     * Holds the list it was given and does not copy it; getData builds a new adapter for each
     * response instead of updating an existing one.
     */
    private class MyDayAdapter extends BaseAdapter {

        private Activity activity;
        private List<AttendanceDayRecord.MsgBean.AttendancesBean> items;

        public MyDayAdapter(Activity activity, List<AttendanceDayRecord.MsgBean.AttendancesBean> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolders holder = null;
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = View.inflate(activity, R.layout.item_attendance_day, null);
                holder.tv_day_status = ((TextView) convertView.findViewById(R.id.tv_day_status));
                holder.tv_day_time = ((TextView) convertView.findViewById(R.id.tv_day_time));
                holder.tv_day_name = ((TextView) convertView.findViewById(R.id.tv_day_name));
                holder.to_detail = ((LinearLayout) convertView.findViewById(R.id.to_detail));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            // Status is compared as text, as in getData's filter. "1.0" rows turn the status, time
            // and name fields red, "0.0" rows get a green status only, and any other value gets a
            // no-data label in black.
            String status = String.valueOf(items.get(position).getStatus());
            // 复用的行可能还是上一行的红色
            holder.tv_day_status.setTextColor(getResources().getColor(R.color.font_black));
            holder.tv_day_name.setTextColor(getResources().getColor(R.color.font_black));
            holder.tv_day_time.setTextColor(getResources().getColor(R.color.font_black));
            if (status.equals("1.0")) {
                holder.tv_day_status.setText("异常");
                holder.tv_day_status.setTextColor(getResources().getColor(R.color.bg_red));
                holder.tv_day_name.setTextColor(getResources().getColor(R.color.bg_red));
                holder.tv_day_time.setTextColor(getResources().getColor(R.color.bg_red));
            } else if (status.equals("0.0")) {
                holder.tv_day_status.setText("正常");
                holder.tv_day_status.setTextColor(getResources().getColor(R.color.bg_green));
            } else {
                holder.tv_day_status.setText("无数据");
            }
            // Working seconds become whole hours by integer division: 5400 shows 1, and anything
            // under 3600 shows 0.
            int work_time = items.get(position).getWorking_time();
            holder.tv_day_time.setText(work_time / 3600 + "小时");
            holder.tv_day_name.setText(items.get(position).getName());
            holder.to_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen with the row's attendance id and the selected day
                    // text, using request code 10001.
                    Intent intent = new Intent(NewCheckOnWorkQueryActivity.this, NewCheckOnWorkStatusActivity.class);
                    intent.putExtra("attendance_id", String.valueOf(items.get(position).getAttendance_id()));
                    intent.putExtra("clickDays", clickDays);
                    startActivityForResult(intent, 10001);
                }
            });

            return convertView;
        }
    }

    public static class ViewHolders {
        public TextView tv_day_status;
        public TextView tv_day_time, tv_day_name;
        public LinearLayout to_detail;
    }

    /**
     * Lists department names for lv_extra_task. Unlike the other two adapters, getItemId returns
     * the department id.
     */
    public class MyTaskAdapter extends BaseAdapter {
        private Activity activity;

        private ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items;

        public MyTaskAdapter(Activity a, ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> d) {
            activity = a;
            items = d;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return items.get(position).getDepartment_id();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_extra_task, null);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_extra_task);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_task_name.setText(items.get(position).getDepartment_name());
            return convertView;
        }

    }

    public static class ViewHolder {
        public TextView tv_task_name;
    }
}
