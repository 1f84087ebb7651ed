/*
 * Shows a user's attendance for one month on a calendar and lists the clock-in entries of a chosen
 * day. onCreate formats today's date, writes it with its weekday into tv_day_detail and calls
 * getData for the current month. getData fetches the month's day entries into data, marks status
 * "0" and "1" days on the CalendarView, and calls getDetail for the day shown in tv_day_detail.
 * Tapping a date looks that day up in data and calls getDetail, which fills the ListView through
 * MyDayAdapter or shows no_data. Changing month clears data and calls getData again, and returning
 * from the detail screen reloads the month kept in shownYear and shownMonth.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.fendevel.css.bean.AttendanceDetails;
import com.fendevel.css.bean.MonthAttendancesInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.personnel.Calendar.CalendarView;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.UtilLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤记录
 */
public class NewCheckOnWorkNoteActivity extends BaseActivity {
    private CalendarView calendar;
    private ImageView iv_back;
    private TextView tv_day_detail;
    /**
     * Must be assigned before getWeekOfDate runs, since that method parses with it; onCreate sets
     * it before the first getWeekOfDate call.
     */
    SimpleDateFormat formatter;//日历显示日期
    /**
     * Today's date as "yyyy-MM-dd", set once in onCreate and used to derive tyears and tmonth.
     */
    private String date = null;
    /**
     * Day entries of the month last loaded; getData replaces the list and a month change clears
     * it, and onDateSelected searches it by day number.
     */
    private ArrayList<MonthAttendancesInfo.MsgBean.AttendancesBean> data = new ArrayList<>();
    private MyDayAdapter myDayAdapter;
    private ListView listview;
    private RelativeLayout no_data;
    private ProgressBar pb;
    /**
     * Today's year and month as plain numbers, parsed from date so that getData receives unpadded
     * strings.
     */
    int tyears;
    int tmonth;
    /**
     * getData appends the zero-padded date strings of status "0" days here and those of status "1"
     * days to list2.
     */
    private List<String> list = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    private String date1 = null;
    /**
     * Attendance id of the last tapped day with an entry; onReloadClick retries getDetail with it,
     * and it stays null until such a tap.
     */
    String attendance_id=null;
    /**
     * Year and month strings of the last getData call, kept so onActivityResult can request the
     * same month again.
     */
    private String shownYear;
    private String shownMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_note, R.id.ll_personnel_title, R.id.main_content);
        // The Intent it reads is not kept, so no extras change what this screen shows.
        fetchIntent();
        bindViews();
        // Done before the formatter is created; the listeners only use it once the user taps or
        // pages the calendar.
        bindListeners();
        //日历显示 建立一个格式
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        // 获取当前系统时间
        Date curDate = new Date(System.currentTimeMillis());
        date = formatter.format(curDate);
        if (date != null) {
            // Takes the text before the first and between the two dashes, so a month part of "03"
            // becomes 3 and getData gets "3".
            tyears = Integer.parseInt(date.substring(0, date.indexOf("-")));
            tmonth = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            try {
                // The date and weekday are joined by two spaces; getData later splits this text on
                // " " and takes the first piece to read the day back.
                tv_day_detail.setText(date + "  " + getWeekOfDate(date));
                getData(String.valueOf(tyears), String.valueOf(tmonth));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // 根据日期获取星期几
    public String getWeekOfDate(String pTime) throws ParseException {
        // Ordered from Sunday because Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting 1
        // gives an index from 0 to 6.
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        // Throws ParseException when pTime does not match "yyyy-MM-dd"; callers catch it and leave
        // the text unset.
        cal.setTime(formatter.parse(pTime));
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void fetchIntent() {
        getIntent();
    }

    private void bindViews() {
        listview = (ListView) findViewById(R.id.listview);
        calendar = (CalendarView) findViewById(R.id.calendar);
        // The casts must match the view types in the layout, or a ClassCastException is thrown at
        // start.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_day_detail = (TextView) findViewById(R.id.tv_day_detail);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        pb = (ProgressBar) findViewById(R.id.pb);
    }

    private void bindListeners() {
        // The activity itself handles the click in onClick, which switches on the view id.
        iv_back.setOnClickListener(this);
        // Only selection matters here; unselecting a date does nothing.
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
            }

            @Override
            public void onDateSelected(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int year = c.get(Calendar.YEAR);
                int month = (c.get(Calendar.MONTH) + 1);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Compared as text with each entry's day, so a match needs the day written without
                // a leading zero: day 7 matches "7" but not "07".
                int clickDay = day;
                try {
                    tv_day_detail.setText(sdf.format(date) + "  " + getWeekOfDate(sdf.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both views start hidden; getDetail's callback shows one of them, and if no entry
                // matches the day they stay hidden.
                listview.setVisibility(View.GONE);
                no_data.setVisibility(View.GONE);
                // Each entry whose day equals the tapped day triggers its own getDetail call and
                // updates attendance_id.
                for (int i = 0; i < data.size(); i++) {
                    if (String.valueOf(clickDay).equals(data.get(i).getDay())) {
                        attendance_id=data.get(i).getAttendance_id();
                        getDetail(attendance_id);
                    } else {
                        listview.setVisibility(View.GONE);
                        no_data.setVisibility(View.GONE);
                    }
                }

            }
        });

        //月份改变监听
        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onChangedToPreMonth(Date dateOfMonth) {
                //异步获取Calendar数据
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = (c.get(Calendar.MONTH) + 1);
                int day = c.get(Calendar.DAY_OF_MONTH);
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
                // Cleared before the new request so a date tapped while it is pending finds no
                // entries from the month being left.
                data.clear();
                getData(String.valueOf(year), String.valueOf(month));

            }

            @Override
            public void onChangedToNextMonth(Date dateOfMonth) {
                //异步获取Calendar数据
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = (c.get(Calendar.MONTH) + 1);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Same steps as the previous-month case: the toast shows the 1-based month number,
                // then the new month is requested.
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
                data.clear();
                getData(String.valueOf(year), String.valueOf(month));
            }
        });
        // 初始化当前月
        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();

    }


    /**
     * 模拟获取一个月的数据：随机产生15个日期和21个日期，分别作为两组返回
     */
    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
        List<List<Calendar>> monthData = new ArrayList<List<Calendar>>();
        int yearI = Integer.parseInt(year);
        // Calendar months are 0-based, so the 1-based month string is reduced by one, for example
        // "3" becomes 2.
        int monthI = Integer.parseInt(month) - 1;
        List<Calendar> feeds = new ArrayList<Calendar>();
        for (int i = 0; i < 15; i++) {
            // Each draw gives a day from 1 to 30, and repeats are possible; Calendar is lenient by
            // default, so day 30 in a shorter month rolls into the next month.
            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            feeds.add(cal);
        }
        // The first list holds 15 dates and the second 21, always in that order.
        monthData.add(feeds);
        List<Calendar> calendars = new ArrayList<Calendar>();
        for (int i = 0; i < 21; i++) {
            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            calendars.add(cal);
        }
        monthData.add(calendars);
        return monthData;
    }

    //配置异步请求数据 返回日期的集合
    class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {

        /**
         * Any date inside the month wanted; only its year and month are used.
         */
        Date dateOfMonth;
        /**
         * Filled on the background thread in doInBackground and read later in onPostExecute on the
         * main thread.
         */
        List<List<Calendar>> calsList;

        public GetCalendarsOfMonthTask(Date dateOfMonth) {
            this.dateOfMonth = dateOfMonth;
        }

        @Override
        protected String doInBackground(Object... params) {
            //模拟后台正在获取数据
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);
            // Adds 1 to the 0-based Calendar month because getCalendarsOfMonth takes a 1-based
            // month string.
            calsList = getCalendarsOfMonth("" + cal.get(Calendar.YEAR), "" + (cal.get(Calendar.MONTH) + 1));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Proceeds only when both date lists came back; it builds a Calendar for the month but
            // changes no view.
            if (calsList != null && calsList.size() > 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
            }

        }
    }

    /**
     * Fetches the clock-in entries of one attendance day and shows them in listview or shows
     * no_data; pb is visible while the request runs.
     */
    private void getDetail(final String attendance_id)
    {
        pb.setVisibility(View.VISIBLE);
        String token= SpUtils.getInstance(context).get("token",null);
        // The attendance id is appended as the last path segment of the details address.
        String url= ConstantUtils.getAttendanceThirdDetails+"/"+attendance_id;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        //利用添加请求的方法将token传递
        params.addHeader("Authorization",token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }
            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e("tag", "返回错误" + msg);
                // On failure only the progress bar is hidden, so listview and no_data keep
                // whatever visibility they had.
                pb.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                pb.setVisibility(View.GONE);
                try {
                    JSONObject json=new JSONObject(response.result);
                    // getString throws JSONException when a key is missing, which is caught below;
                    // a numeric errcode 200 is turned into "200" and still matches.
                    String errcode=json.getString("errcode");
                    String msg=json.getString("msg");
                    if(errcode.equals("200"))
                    {
                        AttendanceDetails attendanceDetails=JsonUtils.ToGson(response.result,AttendanceDetails.class);
                        // A null or empty details list counts as no data, and the no_data view is
                        // shown instead.
                        if (attendanceDetails.getMsg().getDetails()!=null&&attendanceDetails.getMsg().getDetails().size()>0) {
                            no_data.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            // A new adapter is built for every response, so the rows always show
                            // only the last fetched day.
                            myDayAdapter = new MyDayAdapter(NewCheckOnWorkNoteActivity.this, attendanceDetails.getMsg().getDetails());
                            listview.setAdapter(myDayAdapter);
                        }
                        else{
                            no_data.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                        }

                    }
                    else
                    {
                        // Any errcode other than "200" shows no_data whatever the body holds.
                        no_data.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });


    }
    /**
     * Retries only the day details, not the month, using the id from the last tapped day.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDetail(attendance_id);
    }
    /**
     * year and month are unpadded strings, for example "3" rather than "03". If the request fails,
     * a short message is shown.
     */
    private  void getData(String year,String month)
    {
        // Recorded before sending, so even a failed request sets the month that onActivityResult
        // reloads.
        shownYear = year;
        shownMonth = month;
        String token= SpUtils.getInstance(context).get("token",null);
        String unit_id=SpUtils.getInstance(context).get("unit_id",null);
        String user_id=SpUtils.getInstance(context).get("user_id",null);
        String url=ConstantUtils.getAttendanceThirdMonthRecord;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        //利用添加请求的方法将token传递
        params.addHeader("Authorization",token);
        // The unit and user ids stored earlier select whose records come back, together with the
        // unpadded year and month.
        params.addQueryStringParameter("unit_id",unit_id);
        params.addQueryStringParameter("user_id",user_id);
        params.addQueryStringParameter("year",year);
        params.addQueryStringParameter("month",month);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getApplicationContext(), "获取考勤数据失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject json=new JSONObject(response.result);
                    String errcode=json.getString("errcode");
                    String msg=json.getString("msg");
                    if(errcode.equals("200")) {
                        // A new list replaces the old one instead of clearing it, so the field now
                        // points at this month's entries only.
                        data=new ArrayList<>();
                        MonthAttendancesInfo monthAttendancesInfo = JsonUtils.ToGson(response.result, MonthAttendancesInfo.class);
                        List<MonthAttendancesInfo.MsgBean.AttendancesBean> attendancesBeen=monthAttendancesInfo.getMsg().getAttendances();
                        if (attendancesBeen!=null&&attendancesBeen.size()>0)
                        {
                            data.addAll(attendancesBeen);
                            String timeStr=tv_day_detail.getText().toString().trim();
                            // Reads the day from the displayed date: the first piece before the
                            // spaces is split on "-" and its third part "07" becomes 7.
                            int clickDay=Integer.parseInt(timeStr.split(" ")[0].split("-")[2]);
                            UtilLog.e("tag", "当前的天数" + clickDay);
                            List<Calendar> calendars=new ArrayList<Calendar>();//status为0的日期
                            List<Calendar> calendars1=new ArrayList<Calendar>();//status为1的日期

                            for (int i=0;i<data.size();i++)
                           {
                               // tv_day_detail keeps the last tapped date, so after a month change
                               // the same day number is looked up in the new month and its details
                               // load automatically.
                               if (String.valueOf(clickDay).equals(data.get(i).getDay())) {
                                   getDetail(data.get(i).getAttendance_id());
                               }
                               // Builds a zero-padded date string for list and list2; for month
                               // "3" and day "7" it gives year + "-03-07".
                               if (Integer.valueOf(month) < 10) {
                                   //月份<10时一位数
                                   if (Integer.valueOf(data.get(i).getDay()) < 10) {
                                       //天数小于10时一位数
                                       date1 = year + "-0" + month + "-0" + data.get(i).getDay();
                                   } else {
                                       //天数大于等于10的是两位数
                                       date1 = year + "-0" + month + "-" + data.get(i).getDay();
                                   }
                               } else {
                                   //月份>=10的时候是俩位数
                                   date1 = year + "-" + month + "-" + data.get(i).getDay();
                               }
                               // Entries with a null status are neither marked nor added to either
                               // list.
                               if (data.get(i).getStatus()!=null) {
                                   if (data.get(i).getStatus().equals("0")) {
                                       Calendar cal = Calendar.getInstance();
                                       cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(data.get(i).getDay()), 0, 0, 0);
                                       calendars.add(cal);
                                       list.add(date1);
                                       // The calendar is marked again after each add with the
                                       // whole status "0" list so far, using the flag pair false,
                                       // true.
                                       calendar.markDatesOfMonth(Integer.parseInt(year), Integer.parseInt(month) - 1, false, true, calendars);
                                   } else if (data.get(i).getStatus().equals("1")) {
                                       list2.add(date1);
                                       int denge = Integer.valueOf(data.get(i).getAttendance_id());
                                       Calendar cal = Calendar.getInstance();
                                       cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(data.get(i).getDay()), 0, 0, 0);
                                       calendars1.add(cal);
                                       // Status "1" days go through the same growing-list marking,
                                       // with the flag pair true, false.
                                       calendar.markDatesOfMonth(Integer.parseInt(year), Integer.parseInt(month) - 1, true, false, calendars1);
                                   }
                               }

                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only iv_back is handled; all other ids fall through to the default case.
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Result code 10002 is returned with an empty Intent before the screen closes.
                setResult(10002, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the detail screen, started with request code 1 from a list row, returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This reloads the month last requested whatever the requestCode or resultCode.
        getData(shownYear,shownMonth);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Holds the views of one list row and is stored as the row's tag, so a reused row needs no
     * findViewById calls.
     */
    public static class ViewHolders {
        public TextView tv_status;
        public TextView tv_work_time;
        public TextView tv_work_location;
        public RelativeLayout rl_start_work;
    }

    /**
     * Shows one row per clock-in entry of the chosen day; the list passed in is kept by reference
     * and read on every getView.
     */
    private class MyDayAdapter extends BaseAdapter {

        private Activity activity;
        private List<AttendanceDetails.MsgBean.DetailsBean> items;

        public MyDayAdapter(Activity activity, List<AttendanceDetails.MsgBean.DetailsBean> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids carry no meaning.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NewCheckOnWorkNoteActivity.ViewHolders holder;
            if (convertView == null) {
                holder = new NewCheckOnWorkNoteActivity.ViewHolders();
                convertView = View.inflate(activity, R.layout.item_check_on_note, null);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_work_time = (TextView) convertView.findViewById(R.id.tv_work_time);
                holder.tv_work_location = (TextView) convertView.findViewById(R.id.tv_work_location);
                holder.rl_start_work = (RelativeLayout) convertView.findViewById(R.id.rl_start_work);
                convertView.setTag(holder);
            } else {
                holder = (NewCheckOnWorkNoteActivity.ViewHolders) convertView.getTag();
            }
            // String.valueOf lets the type be compared as text whether it holds a number or a
            // string; a null type becomes "null" and gets an empty label.
            String type=String.valueOf(items.get(position).getType());
            if (type.equals("1"))
            {
                // Type 1 is clock-in to work, 2 clock-out and 3 going out; any other value leaves
                // the label empty.
                holder.tv_status.setText("上班打卡");

            }else if (type.equals("2"))
            {
                holder.tv_status.setText("下班打卡");

            }else if (type.equals("3"))
            {
                holder.tv_status.setText("外出打卡");

            }else
            {
                holder.tv_status.setText("");
            }

            // Rows without a clock time show an empty time text.
            if (items.get(position).getClock_time()!=null)
            {
                // TimeTools.parseTimeS turns the stored clock time into the text shown in the row.
                holder.tv_work_time.setText(TimeTools.parseTimeS(items.get(position).getClock_time()));
            }else
            {
                holder.tv_work_time.setText("");
            }
            String status=String.valueOf(items.get(position).getStatus());
            // 复用的行可能还是上一行的红色
            holder.tv_work_location.setTextColor(getResources().getColor(R.color.font_black));
            // Status "0" shows the place name in black, while statuses 1 to 4 show a fixed warning
            // in red.
            if (status.equals("0"))//正常打卡
            {

                holder.tv_work_location.setText(items.get(position).getClock_location_name());
            }
            else if (status.equals("1"))//时间异常
            {
                holder.tv_work_location.setText("打卡时间异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
            }else if (status.equals("2"))//地点异常打卡
            {
                holder.tv_work_location.setText("打卡地点异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
            }else if (status.equals("3"))//打卡时间地点异常
            {
                holder.tv_work_location.setText("打卡时间地点均异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
            }else if (status.equals("4"))//未打卡
            {
                holder.tv_work_location.setText("未打卡");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
            }

            // A new listener is set each time the row is bound, so it always refers to the current
            // position.
            holder.rl_start_work.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(NewCheckOnWorkNoteActivity.this, NewCheckOnWorkDetailActivity.class);
                    // String.valueOf turns a null clock time into "null", so the time extra is
                    // left out when no clock time exists.
                    if (!String.valueOf(items.get(position).getClock_time()).equals("null"))
                    {
                        intent.putExtra("clock_time", TimeTools.parseTimeS(items.get(position).getClock_time()));
                    }

                    intent.putExtra("from", "note");
                    intent.putExtra("clock_location_name", items.get(position).getClock_location_name());
                    intent.putExtra("clock_location_address", items.get(position).getClock_location_address());
                    intent.putExtra("clock_location", items.get(position).getClock_location());
                    intent.putExtra("comment", items.get(position).getComment());
                    intent.putExtra("imgs",(Serializable) items.get(position).getImgs());
                    // The detail screen receives the type under the key "tag", and the status and
                    // detail id as strings.
                    intent.putExtra("tag",String.valueOf(items.get(position).getType()));
                    intent.putExtra("status",String.valueOf(items.get(position).getStatus()));
                    intent.putExtra("attendance_detail_id",String.valueOf(items.get(position).getAttendance_detail_id()));
                    // Request code 1 brings the result back to onActivityResult, which reloads the
                    // shown month.
                    startActivityForResult(intent, 1);
                }
            });
            return convertView;

        }

    }

}
