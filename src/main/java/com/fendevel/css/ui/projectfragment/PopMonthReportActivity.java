/*
 * Lists monthly reports for a chosen year and month, loading them page by page from the reports
 * endpoint into a refreshable list. `getData` is the only loader: it advances `pageIndex`, sends
 * the request, and on success either replaces the list (page 1) or appends to it. On any failure
 * it rolls the counter back. Refresh, reload, month selection and load-more all reset or reuse
 * `pageIndex` before calling `getData`. Tapping a row opens the report's `mime` value as a URI
 * through the system.
 */
package com.fendevel.css.ui.projectfragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.qhjbean.MonthReportListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;
import com.fendevel.css.view.TimePickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopMonthReportActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {


    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.activity_pop_month_report)
    LinearLayout activityPopMonthReport;

    private String token;
    /**
     * The last page requested, where 0 means none. `getData` increments it before sending and the
     * failure paths decrement it, so after a failed request the next call asks for the same page
     * again.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Controls whether `getData` shows the loading state. It is cleared on first use and set again
     * only when a new month is submitted, so pull-to-refresh does not show it.
     */
    private boolean isFirst = true;
    /**
     * A timestamp string; `getData` turns it back into text with `TimeTools.parseTime` to extract
     * the year and month.
     */
    private String startTime;//时间戳

    private MonthReportListBean monthReportListBean;
    /**
     * Backs the adapter and the item-click handler, whose positions index straight into it.
     */
    private List<MonthReportListBean.MonthReportBean> reportList= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_pop_month_report, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        setListener();
        // The first 8 characters of the current time are parsed with the pattern `yyyy年MM月` to
        // give the month's timestamp, and the same 8 characters are shown as the label.
        startTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
        tvStartTime.setText(TimeTools.getCurTime().substring(0, 8));
        getData();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setOnMoreListener(this);
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows with an empty `mime` ignore taps. Otherwise the value is parsed as a URI
                // and sent with the VIEW action, so the system picks an app to open it.
                if (!TextUtils.isEmpty(reportList.get(position).mime)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri path = Uri.parse(reportList.get(position).mime);
                    intent.setData(path);
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_start_time:
                showTimePicker();
                break;
        }
    }

    private void showTimePicker() {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        // -2 and -1 are the PopupWindow `WRAP_CONTENT` and `MATCH_PARENT` values, which give a
        // full-width sheet sized to the picker.
        pw_timepicker.setHeight(-2);
        pw_timepicker.setWidth(-1);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);//年月

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        // A one-element array lets the anonymous listener store the latest pick. It stays null if
        // the picker never reports a change.
        final String[] pickedTime = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                pickedTime[0] = TimeTools.createTime(time);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing was picked, submit reloads the month already in `startTime`. Only an
                // empty `startTime` falls back to the current month.
                if (pickedTime[0] != null) startTime = pickedTime[0];
                if (!TextUtils.isEmpty(startTime)) {//如果选择了时间就显示
                    tvStartTime.setText(TimeTools.parseTime(startTime).substring(0, 8));
                } else {
                    startTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                    tvStartTime.setText(TimeTools.getCurTime().substring(0, 8));
                }
                // Resetting both means the next `getData` shows the loading state and, after its
                // increment, requests page 1.
                isFirst = true;
                pageIndex = 0;
                getData();
                pw_timepicker.dismiss();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        // Dims the screen to 0.7. The dismiss listener restores 1.0 however the popup closes:
        // cancel, submit or an outside touch.
        Util.setScreenAlpha(this, 0.7f);
        //设置内容
        pw_timepicker.setContentView(view);
        // A background drawable is set so that touches outside the popup can dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        //允许点击空白处隐藏
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(activityPopMonthReport, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(PopMonthReportActivity.this, 1.0f);
            }
        });
    }

    private void getData() {
        token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getReports;
        // The counter is advanced before the request, and `requestPage` records which page this
        // callback belongs to.
        pageIndex++;
        final int requestPage = pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The year is read from characters 0–3 and the month from 5–6, so the parsed string must
        // have a single separator character at index 4.
        String time = TimeTools.parseTime(startTime);
        Log.e("TAG", time.substring(5,7) + "year"+ time.substring(0,4) +"month");
        params.addQueryStringParameter("year", time.substring(0,4));
        params.addQueryStringParameter("month", time.substring(5,7));
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        HttpUtils httpUtils = new HttpUtils();
        if (isFirst) {
            loadStart();//显示正在加载
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("getBqqMainTasks", s);
                // Drops stale replies. For example, with page 2 in flight the user refreshes:
                // `pageIndex` goes to 0 and then 1, and when the page 2 callback arrives it sees 2
                // != 1 and returns without touching the list or the counter.
                if (requestPage != pageIndex) return;
                // A failure on page 1 swaps the screen to the no-network state, while a later page
                // only shows a toast and keeps the rows already loaded.
                if (pageIndex == 1) {//如果是第一页
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }
                pageIndex--;
            }


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString());
                if (requestPage != pageIndex) return;
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // The response's `errcode` is compared as the string "200", and `msg` holds
                    // the JSON that is mapped onto the bean.
                    if (str.equals("200")) {
                        monthReportListBean = JsonUtils.ToGson(msg,MonthReportListBean.class);
                        // `totalRecorder` is the total across all pages, and zero switches the
                        // screen to the no-data state.
                        if (monthReportListBean.totalRecorder > 0) {//如果有数据
                            loadSuccess();//显示界面
                            // Page 1 replaces the rows and attaches a new adapter, turning off the
                            // load-more state. Later pages append to the existing adapter's list
                            // and notify it.
                            if (pageIndex == 1) {
                                reportList.clear();
                                reportList.addAll(monthReportListBean.reports);
                                patrolAdapter = new PatrolAdapter();
                                superRecyclerView.setAdapter(patrolAdapter);
                                superRecyclerView.setLoadingMore(false);
                            } else {
                                reportList.addAll(monthReportListBean.reports);
                                patrolAdapter.notifyDataSetChanged();
                            }

                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 code is handled like a network failure, including the page
                        // rollback.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex == 1) {
                        loadNonet();
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                    pageIndex--;
                }

            }

        });
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 and keeps the rows shown until that page replaces them.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The library's more-progress view is hidden before deciding whether another page is
        // needed.
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        // Paging stops once the loaded rows reach the total. For example, with a page size of 20
        // and a total of 45, there are 40 rows after page 2 and 40 < 45, so page 3 is fetched.
        // That brings the count to 45, so no further page is requested.
        if (reportList.size() < monthReportListBean.totalRecorder) {//如果还有更多数据
            getData();
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Reload empties the list first, then requests page 1.
        reportList.clear();
        pageIndex=0;
        getData();
    }

    private PatrolAdapter patrolAdapter;

    /**
     * Looks up `tv_name` once per row view so binding does not search the layout again.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);

        }
    }

    class PatrolAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_month, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, final int position) {
            // Only the report name is shown, and `position` indexes `reportList` directly.
            MonthReportListBean.MonthReportBean monthReportBean = reportList.get(position);
            holder.tv_name.setText(monthReportBean.name);
        }

        @Override
        public int getItemCount() {
            return reportList.size();
        }
    }
}
