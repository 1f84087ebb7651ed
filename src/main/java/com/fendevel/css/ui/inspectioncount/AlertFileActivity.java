/*
 * Shows a paged list of warning-file records fetched from the server, lets the user pick a month
 * (or a start and end date), asks the server to generate the statistics table for the chosen
 * month, and then reloads the list. getData drives paging through the shared pageIndex counter:
 * each call moves it forward one page, refresh and a successful generation reset it to 0, and
 * failed calls move it back. timeType and setTimeData keep the month mode and the date-range mode
 * apart by clearing every pick whenever the mode changes. Each row opens its file through a VIEW
 * intent, and rows with status "0" show an icon that publishes that record after a confirmation
 * dialog.
 */
package com.fendevel.css.ui.inspectioncount;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.AlertFileListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.TimePickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预警文件
 */
public class AlertFileActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    /**
     * These views are filled by ButterKnife.bind in onCreate, so they stay null until that call
     * and must not be touched earlier, as setListener does.
     */
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_month_time)
    TextView tvMonthTime;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.iv_one)
    ImageView ivOne;
    @BindView(R.id.iv_two)
    ImageView ivTwo;
    @BindView(R.id.bt_produce)
    Button btProduce;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.ll_all)
    LinearLayout llAll;
    private String token;
    /**
     * The 1-based number of the last page requested. getData increments it before sending, so
     * setting it to 0 makes the next call load page 1, and the failure paths decrement it so a
     * retry asks for the same page again.
     */
    private int pageIndex;
    /**
     * Sent unchanged with every list request; onMoreAsked relies on the server's totalRecorder,
     * not on this size, to know when to stop.
     */
    private int pageSize = 20;
    /**
     * Epoch-second text from the range picker; setTimeData clears both range fields whenever the
     * mode is reset.
     */
    private String endTime;
    private String startTime;
    @BindView(R.id.view_top)
    View viewTop;

    private String project_group_id;
    /**
     * The last successfully parsed page; onMoreAsked compares the loaded row count with its
     * totalRecorder.
     */
    private AlertFileListBean alertFileListBean;
    /**
     * The adapter's backing list. Page 1 replaces the reference with the response's list, and
     * later pages are appended to it.
     */
    private List<AlertFileListBean.WarningBean> warningList = new ArrayList<>();
    private AlertAdapter alertAdapter;
    /**
     * Timestamp text of the chosen month. An empty value means no month is chosen, and the
     * generate button then refuses to send.
     */
    private String monthTime;
    private String timeType = "1"; // 时间类型1：按月选，2：按作业时间选
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //与父类关联
        setViewLoad(R.layout.activity_alert_file, R.id.ll_top, R.id.super_recycler_view);
        // Binding must follow setViewLoad, which supplies the layout, and must come before
        // setListener and setTimeData, which use the bound views.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) StatusBarUtil.setImgTransparent(this);
        // viewTop is shown under the same API 21 condition that makes the status bar transparent,
        // and hidden otherwise.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent must run first because getData puts the token into the Authorization header.
        fetchIntent();
        setListener();
        // pageIndex starts at 0, so this first call loads page 1 and shows the loading state.
        getData();
        //默认选中按月选
        setTimeData(ivOne);
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        // A null token is stored as it is when the preference is absent.
        token = SpUtils.getInstance(context).get("token", null);
    }

    /**
     * Clears all three picks and restores their placeholder labels, then marks only the given icon
     * as selected, so switching modes always discards earlier picks.
     */
    private void setTimeData(ImageView iv) {
        ivOne.setSelected(false);
        ivTwo.setSelected(false);
        startTime = "";
        endTime = "";
        monthTime = "";
        tvMonthTime.setText("选择月");
        tvStartTime.setText("开始时间");
        tvEndTime.setText("结束时间");
        iv.setSelected(true);
    }

    /**
     * The activity itself handles clicks for the back area, the three time fields and the generate
     * button, and it also receives the list's refresh and load-more callbacks.
     */
    private void setListener() {
        rlBack.setOnClickListener(this);
        tvMonthTime.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        btProduce.setOnClickListener(this);
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));//添加分割线
        superRecyclerView.setOnMoreListener(this);
        superRecyclerView.setRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping a range field while in month mode switches timeType to "2" and clears monthTime.
        // For example, after a month is picked, tapping the start time clears it, and generate
        // then shows "请选择月份!" until a month is picked again.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_start_time:
                if ("1".equals(timeType)) {
                    timeType = "2";
                    setTimeData(ivTwo);
                }
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                if ("1".equals(timeType)) {
                    timeType = "2";
                    setTimeData(ivTwo);
                }
                showTimePicker(2);
                break;
            case R.id.tv_month_time:
                if ("2".equals(timeType)) {
                    timeType = "1";
                    setTimeData(ivOne);
                }
                showMonthTimePicker();
                break;
            case R.id.bt_produce:
                // Generation depends only on monthTime; the start and end values are not read
                // here.
                if (!TextUtils.isEmpty(monthTime)) {
                    setProduct();
                } else {
                    ToastUtils.shortgmsg(this, "请选择月份!");
                }
                break;
        }
    }

    /**
     * Sends a GET request that asks the server to build the statistics table for monthTime,
     * keeping a progress dialog open until either callback dismisses it.
     */
    private void setProduct() {
        String url = ConstantUtils.createPatrolStatisticsTable;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // period is built from characters 0–3 and 5–6 of the formatted month, skipping index 4,
        // which gives six digits with the year first.
        params.addQueryStringParameter("period",
                TimeTools.parseTime(monthTime).substring(0, 4) + TimeTools.parseTime(monthTime).substring(5, 7));
        HttpUtils httpUtils = new HttpUtils();
        //创建带有滚动条的对话框
        final Dialog dialog = Util.createProgressDialog(context, "正在生成");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.imgmsg(context, "生成失败", false);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // A response is accepted only when errcode is "200". Resetting pageIndex to 0
                    // before getData reloads page 1 so the newly generated record appears.
                    if ("200".equals(errcode)) {
                        ToastUtils.imgmsg(context, "生成成功", true);
                        pageIndex = 0;
                        getData();
                    } else {
                        ToastUtils.imgmsg(context, "生成失败", false);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the next page and records its number in requestedPage. Both callbacks drop a
     * response whose number no longer matches pageIndex. For example, if page 2 is pending
     * (pageIndex 2) and the user refreshes, pageIndex goes 0→1, so the late page-2 reply sees 2≠1
     * and is discarded.
     */
    private void getData() {
        String url = ConstantUtils.getPatrolStatisticsWarningLists;
        pageIndex++;
        final int requestedPage = pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        HttpUtils httpUtils = new HttpUtils();
        // Only the first page switches to the full loading state; later pages keep the current
        // rows on screen.
        if (pageIndex == 1) {
            loadStart();
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (requestedPage != pageIndex) {
                    return;
                }
                // A failed first page shows the no-network state, while a failed later page only
                // shows a toast.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    UtilLog.e("tag", "" + s.toString());
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }
                // Rolling back here lets the next scroll or refresh ask for the same page again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "" + responseInfo.result.toString());
                if (requestedPage != pageIndex) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        alertFileListBean = JsonUtils.ToGson(msg, AlertFileListBean.class);
                        // The server's msg field holds the JSON of the page itself, which is
                        // parsed separately. A total of zero shows the empty state instead of the
                        // list.
                        if (alertFileListBean.totalRecorder > 0) {
                            loadSuccess();
                            if (pageIndex == 1) {
                                // This clears the old list object before the field is pointed at
                                // the new page's list. A fresh adapter is then attached, which
                                // reads the field again.
                                warningList.clear();
                                warningList = alertFileListBean.warning;
                                alertAdapter = new AlertAdapter();
                                superRecyclerView.setAdapter(alertAdapter);
                                superRecyclerView.setLoadingMore(false);
                            } else {
                                // Later pages are appended to the list the adapter already reads,
                                // so only a notify is needed.
                                warningList.addAll(alertFileListBean.warning);
                                alertAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-"200" reply is handled like a network failure, including rolling
                        // pageIndex back.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error shows the no-network state only for page 1; later pages fail
                    // silently but still roll back.
                    if (pageIndex == 1) {
                        loadNonet();
                    }
                    pageIndex--;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes getData load page 1, which replaces the list instead of appending
        // to it.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        if (warningList.size() < alertFileListBean.totalRecorder) {
            getData();
        }
    }

    /**
     * 选择时间   pickerType 1：选择开始时间，2：选择结束时间
     */
    private void showTimePicker(final int pickerType) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                if (pickerType == 1) {
                    startTime = TimeTools.createTime(time);
                } else if (pickerType == 2) {
                    endTime = TimeTools.createTime(time);
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing was scrolled, submit falls back to now: the first 10 digits of the
                // 13-digit millisecond count give epoch seconds, and the label uses the first 11
                // characters of the current formatted time.
                if (pickerType == 1) {
                    if (!TextUtils.isEmpty(startTime)) {
                        tvStartTime.setText(TimeTools.parseTime(startTime).substring(0, 11));
                    } else {
                        startTime = (System.currentTimeMillis() + "").substring(0, 10);
                        tvStartTime.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                } else if (pickerType == 2) {
                    if (!TextUtils.isEmpty(endTime)) {
                        tvEndTime.setText(TimeTools.parseTime(endTime).substring(0, 11));
                    } else {
                        endTime = (System.currentTimeMillis() + "").substring(0, 10);
                        tvEndTime.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // Dims the activity to 0.7 while the popup is open; the dismiss listener below restores
        // full opacity however the popup closes.
        Util.setScreenAlpha(AlertFileActivity.this, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(llAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AlertFileActivity.this, 1f);
            }
        });
    }

    /**
     * 选择年月
     */
    private void showMonthTimePicker() {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        final String[] pickedMonth = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Keeps the first 8 characters, exactly the yyyy年MM月 pattern, and holds that
                // month's timestamp as text until submit.
                pickedMonth[0] = TimeTools.date2TimeStamp(time.substring(0, 8), "yyyy年MM月") + "";
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A freshly picked month wins. Otherwise the earlier monthTime is kept, and only
                // when both are empty is the current month parsed with the same yyyy年MM月 pattern
                // and used.
                if (!TextUtils.isEmpty(pickedMonth[0])) {
                    monthTime = pickedMonth[0];
                }
                if (!TextUtils.isEmpty(monthTime)) {
                    tvMonthTime.setText(TimeTools.parseTime(monthTime).substring(0, 8));
                } else {
                    monthTime = TimeTools.date2TimeStamp(TimeTools.getCurTime().substring(0, 8), "yyyy年MM月") + "";
                    tvMonthTime.setText(TimeTools.getCurTime().substring(0, 8));
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        Util.setScreenAlpha(AlertFileActivity.this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(llAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AlertFileActivity.this, 1f);
            }
        });
    }

    /**
     * A non-static inner class, so every call reads the activity's current warningList field and
     * sees the page-1 reference swap.
     */
    class AlertAdapter extends RecyclerView.Adapter<AlertViewHolder> {

        @Override
        public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_alert_file, null);
            AlertViewHolder alertViewHolder = new AlertViewHolder(context, view);
            return alertViewHolder;
        }

        @Override
        public void onBindViewHolder(AlertViewHolder holder, int position) {
            // Each date is cut to its first 11 formatted characters. The row's bean is stored as
            // the tag on both clickable views so the holder can find it when clicked.
            holder.tv_name.setText(TimeTools.parseTime(warningList.get(position).start_time).substring(0, 11) + "-"
                    + TimeTools.parseTime(warningList.get(position).end_time).substring(0, 11));
            holder.tv_time.setText("生成时间：" + TimeTools.parseTime(warningList.get(position).insert_time).substring(0, 11));
            holder.ll_all.setTag(warningList.get(position));
            holder.iv_photo.setTag(warningList.get(position));
            // The publish icon appears only for status "0"; any other status hides it, so recycled
            // rows never keep a stale icon.
            if ("0".equals(warningList.get(position).status)) {
                holder.iv_photo.setVisibility(View.VISIBLE);
            } else {
                holder.iv_photo.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return warningList.size();
        }
    }

    /**
     * Static, so it receives its Context explicitly and reads its own token. It takes the clicked
     * bean from the view tag, which reflects the row bound at click time even after recycling.
     */
    static class AlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public ImageView iv_photo;
        public TextView tv_name;
        public TextView tv_time;
        private LinearLayout ll_all;
        private String token;

        public AlertViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            ll_all = (LinearLayout) itemView.findViewById(R.id.ll_all);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            iv_photo.setOnClickListener(this);
            ll_all.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final AlertFileListBean.WarningBean warningBean = (AlertFileListBean.WarningBean) v.getTag();
            switch (v.getId()) {
                case R.id.ll_all:
                    // Opens the record's mime field, parsed as a URI, with a generic VIEW intent,
                    // leaving the choice of app to the system.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri path = Uri.parse(warningBean.mime);
                    //设置文件路径
                    intent.setData(path);
                    context.startActivity(intent);


                    break;
                case R.id.iv_photo:
                    // Only the "是" button sends the publish request; the "否" listener does
                    // nothing, so the dialog just closes.
                    Util.showDialog(context, "是否发布?", "是", "否", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = ConstantUtils.addPatrolStatisticsAnnouncement;
                            RequestParams params = new RequestParams();
                            // The token is read again at click time because this static holder
                            // cannot reach the activity's field.
                            token = SpUtils.getInstance(context).get("token", null);
                            params.addHeader("Authorization", token);
                            // The POST body carries only the record's warning id, with the token
                            // in the Authorization header.
                            params.addBodyParameter("warning_id", warningBean.patrol_statistics_warning_id);
                            HttpUtils httpUtils = new HttpUtils();
                            //创建带有滚动条的对话框
                            final Dialog dialog = Util.createProgressDialog(context, "正在发布");
                            dialog.show();
                            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException e, String s) {
                                    ToastUtils.imgmsg(context, "发布失败", false);
                                    UtilLog.e("tag", "" + s.toString());
                                    dialog.dismiss();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // The dialog is dismissed before parsing, so a malformed reply
                                    // leaves no spinner behind and only logs the exception.
                                    dialog.dismiss();
                                    Log.e("tag", "" + responseInfo.result.toString());
                                    try {
                                        JSONObject json = new JSONObject(responseInfo.result);
                                        String errcode = json.getString("errcode");
                                        String msg = json.getString("msg");
                                        if ("200".equals(errcode)) {
                                            ToastUtils.imgmsg(context, "发布成功", true);
                                            // The bean is marked published so a rebind keeps the
                                            // icon hidden; the icon here is hidden only while this
                                            // holder still shows that bean.
                                            warningBean.status = "1";
                                            if (iv_photo.getTag() == warningBean) {
                                                iv_photo.setVisibility(View.GONE);
                                            }
                                        } else {
                                            ToastUtils.imgmsg(context, "发布失败", false);
                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
            }
        }
    }
}
