/*
 * Shows a paged list of patrol tasks fetched from a server, filtered by values passed in the
 * launching Intent, and opens a detail screen when a row is tapped. getData builds one GET request
 * from the filters and the next page number, and its callback either replaces the list (page 1) or
 * appends to it, then updates the adapter. Pull-to-refresh resets paging to start again at page 1,
 * and reaching the end of the list asks for the next page while more records remain. pageIndex,
 * requestSeq, isLoading and patrolList are shared between the request callbacks, the paging
 * listeners and the adapter.
 */
package com.fendevel.css.ui.inspectioncount;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fendevel.css.qhjbean.PatrolListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.ui.inspectionplan.AboutPatrolDetailActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchInspectionListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.activity_search_inspection_list)
    LinearLayout activitySearchInspectionList;
    @BindView(R.id.view_top)
    View viewTop;
    /**
     * Number of the page most recently requested; starts at 0 and is incremented before each
     * request, so the first call asks for page 1, and a failed request decrements it so the same
     * page is retried.
     */
    private int pageIndex;
    private int pageSize = 20;
    private String token;
    /**
     * Makes loadStart run only for the first request, so refreshes and later pages do not show the
     * initial loading state again.
     */
    private boolean isFirst = true;
    /**
     * Incremented for every request; each callback keeps its own copy and ignores its result if a
     * newer request has been sent since.
     */
    private int requestSeq;
    /**
     * True while the latest request is in flight; onMoreAsked checks it so scrolling does not send
     * a second request for the same page.
     */
    private boolean isLoading;

    private PatrolFragmentAdapter patrolFragmentAdapter;
    private List<PatrolListBean.PatrolBean> patrolList = new ArrayList<>();
    /**
     * Last parsed response page; onMoreAsked reads its totalRecorder to decide whether more rows
     * exist on the server.
     */
    private PatrolListBean patrolListBean;
    private String endTime;
    private String startTime;
    private String project_groups;
    private String patrol_kind;
    private String time_type;
    private String patrol_number;
    private String period;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_search_inspection_list, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Filters must be read before getData, which puts them into the query string.
        fetchIntent();
        setListener();
        getData();
    }

    private void fetchIntent() {
        time_type = getIntent().getStringExtra("time_type");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        project_groups = getIntent().getStringExtra("project_groups");
        patrol_kind = getIntent().getStringExtra("patrol_kind");
        patrol_number = getIntent().getStringExtra("patrol_number");
        period = getIntent().getStringExtra("period");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        superRecyclerView.setLayoutManager((new LinearLayoutManager(context)));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setOnMoreListener(this);
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, AboutPatrolDetailActivity.class);
                intent.putExtra("patrol_third_id", patrolList.get(position).patrol_third_id);
                intent.putExtra("status", patrolList.get(position).status);
                startActivity(intent);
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
            default:
                break;

        }
    }

    /**
     * Builds the query from the Intent filters and the current page, sends it asynchronously, and
     * updates the list from the callback on the matching request.
     */
    private void getData() {
        token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.findPatrolThirdTasks;
        pageIndex++;
        final int seq = ++requestSeq;
        isLoading = true;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("time_type", time_type);
        // A non-empty period is sent instead of the start and end times; the explicit range is
        // used only when period is empty.
        if (!TextUtils.isEmpty(period)) {
            params.addQueryStringParameter("period", period);
        } else {
            if (!TextUtils.isEmpty(startTime)) {
                params.addQueryStringParameter("start_time", startTime);
            }
            if (!TextUtils.isEmpty(endTime)) {
                params.addQueryStringParameter("end_time", endTime);
            }
        }
        if (!TextUtils.isEmpty(project_groups)) {
            params.addQueryStringParameter("project_groups", project_groups);
        }
        if (!TextUtils.isEmpty(patrol_number)) {
            params.addQueryStringParameter("patrol_number", patrol_number);
        }
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        // time_type and patrol_kind are always added, even when empty, unlike the optional filters
        // above.
        params.addQueryStringParameter("patrol_kind", patrol_kind);
        HttpUtils httpUtils = new HttpUtils();
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("getBqqMainTasks", s);
                // Stale callback: for example, a refresh while page 3 is loading raises requestSeq
                // from 3 to 4, so the page-3 callback returns here and its pageIndex-- cannot undo
                // the refresh's page 1.
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                // A failed first page replaces the screen with the no-network state; a failed
                // later page keeps the rows already shown and only shows a toast.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString());
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The payload is a JSON string in the msg field, parsed only when errcode is
                    // the string "200"; otherwise msg is shown as the error text.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        patrolListBean = JsonUtils.ToGson(msg, PatrolListBean.class);
                        if (patrolListBean.totalRecorder > 0) {
                            loadSuccess();
                            // Page 1 replaces the whole list and gets a new adapter, which also
                            // clears any old rows after a refresh; later pages are appended and
                            // the adapter is notified.
                            if (pageIndex == 1) {
                                patrolList.clear();
                                patrolList.addAll(patrolListBean.patrols);
                                patrolFragmentAdapter = new PatrolFragmentAdapter();
                                superRecyclerView.setAdapter(patrolFragmentAdapter);
                                // Clears the more-loading flag of the view so the next scroll to
                                // the end can call onMoreAsked again.
                                superRecyclerView.setLoadingMore(false);
                            } else {
                                patrolList.addAll(patrolListBean.patrols);
                                patrolFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A total of zero records shows the empty state instead of the list.
                            loadNoData();
                        }
                    } else {
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        // Rolls back the page counter so the next request asks for the same page
                        // again.
                        pageIndex--;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Malformed JSON is handled like a server error: no-network state on page 1,
                    // toast otherwise, and the page counter rolled back.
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
    public void onReloadClick() {
        super.onReloadClick();
        // Empties the shown rows before requesting again; after a first-page failure pageIndex is
        // already back at 0, so this call asks for page 1.
        patrolList.clear();
        getData();
    }

    @Override
    public void onRefresh() {
        // Set to 0 because getData increments before sending, so the refresh requests page 1 and
        // its callback replaces the list.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Hides the more-progress view that the view shows at the end of the list.
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        // Loads the next page only while fewer rows are held than the server's total; for example,
        // with totalRecorder 45 and pageSize 20, 40 rows after two pages triggers page 3, and 45
        // rows stops further requests.
        if (!isLoading && patrolList.size() < patrolListBean.totalRecorder) {
            getData();
        }
    }

    /**
     * Holds the row's views, looked up once per inflated item so binding does not search the
     * layout again.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_num;
        public ImageView iv_status;
        public ImageView iv_delay;
        public TextView tv_person;
        public TextView tv_time;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            iv_delay = (ImageView) itemView.findViewById(R.id.iv_delay);
            tv_person = (TextView) itemView.findViewById(R.id.tv_person);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Binds rows directly from the activity's patrolList, so any change to that list must be
     * followed by a notify call or a new adapter.
     */
    class PatrolFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_patrol, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, final int position) {
            // Each row shows the patrol number, the responsible people, a deadline or no-reply
            // text, an overdue marker and a status icon.
            PatrolListBean.PatrolBean patrolBean = patrolList.get(position);
            holder.tv_num.setText("巡检编号：" + patrolBean.patrol_number);
            holder.tv_person.setText("责任人：" + patrolBean.manager_names);
            // Only tasks whose need_replay is "1" show a deadline and can be flagged as overdue;
            // any other value shows the no-reply text and hides the overdue icon.
            if ("1".equals(patrolBean.need_replay)) {
                // Keeps the first 11 characters of the formatted deadline.
                holder.tv_time.setText("整改期限：" + TimeTools.parseTime(patrolBean.deadline).substring(0, 11));
                // deadline is in seconds, so compare with the first 10 digits of the millisecond time
                String currentTime = System.currentTimeMillis() + "";
                currentTime = currentTime.substring(0, 10);
                // The overdue icon shows only when the deadline is non-empty and the current time
                // in seconds is later than it.
                if (!TextUtils.isEmpty(patrolBean.deadline) && Long.parseLong(currentTime) > Long.parseLong(patrolBean.deadline)) {
                    holder.iv_delay.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_delay.setVisibility(View.GONE);
                }
            } else {
                holder.tv_time.setText("无需回复");
                holder.iv_delay.setVisibility(View.GONE);
            }
            // Status codes "0" to "4" each choose a different drawable for the status icon; any
            // other value, including null, hides the icon.
            if ("0".equals(patrolBean.status)) {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_deal);
            } else if ("1".equals(patrolBean.status)) {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_change);
            } else if ("2".equals(patrolBean.status)) {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_reply);
            } else if ("3".equals(patrolBean.status)) {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_reject_blue);
            } else if ("4".equals(patrolBean.status)) {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_cancel);
            } else {
                holder.iv_status.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows patrolList directly, so appending rows and calling
            // notifyDataSetChanged shows them without creating a new adapter.
            return patrolList.size();
        }
    }
}
