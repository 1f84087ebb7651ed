/*
 * Shows one status-filtered page of inspection plans in a pull-to-refresh list that loads more
 * rows as the user scrolls, fetched in pages of 20. The arguments carry the group id and status.
 * onResume and onRefresh reset pageIndex to 0 and call getData, which increments it and requests
 * that page, while onMoreAsked asks for the next page until the loaded rows reach the server
 * total. A page-1 response replaces patrolList and a later page extends it, and the adapter reads
 * every row from that list. Tapping a row opens its detail screen; a long press lets the plan's
 * creator delete it when its status is not "2".
 */
package com.fendevel.css.ui.inspectionplan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.InspectionPlanListBean;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint flags fragments that have a constructor with arguments. This annotation silences that
 * check for this class.
 */
@SuppressLint("ValidFragment")
public class InspectionPlanFragment extends BaseFragment implements SwipeRefreshLayout
        .OnRefreshListener, OnMoreListener {
    private View view;
    private SuperRecyclerView super_recycler_view;
    private String token;
    private String userId;
    /**
     * Last page requested; 0 means none yet. getData increments it before sending, so the first
     * request is page 1, and each failed request decrements it so a retry asks for the same page.
     */
    private int pageIndex;
    private int pageSize = 20;
    /**
     * Last parsed response; its totalRecorder bounds paging in onMoreAsked.
     */
    private InspectionPlanListBean inspectionPlanListBean;
    /**
     * Rows shown by the adapter; cleared and refilled on page 1, appended to for later pages.
     */
    private List<InspectionPlanListBean.PatrolBean> patrolList = new ArrayList<>();
    private LightFragmentAdapter lightFragmentAdapter;
    private String status;
    private String project_group_id;

    /**
     * Empty constructor used when the fragment is recreated; its fields are then filled from the
     * arguments in initView.
     */
    public InspectionPlanFragment() {
    }

    /**
     * Stores the values in the arguments bundle as well as in the fields, since only the bundle
     * survives recreation through the empty constructor.
     */
    public InspectionPlanFragment(String project_group_id, String status) {
        this.status = status;
        this.project_group_id = project_group_id;
        Bundle args = new Bundle();
        args.putString("project_group_id", project_group_id);
        args.putString("status", status);
        setArguments(args);
    }

    @Override
    public View initView() {
        // Reads from the arguments rather than the fields, so a recreated instance still gets the
        // group id and status.
        project_group_id = getArguments().getString("project_group_id");
        status = getArguments().getString("status");
        bindViews();
        initDatas();
        return view;
    }

    private void initDatas() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color
                .qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, 1));
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
        // The token goes into the Authorization header of every request. The userId is compared
        // with each plan's creator to decide whether deletion is offered.
        token = SpUtils.getInstance(context).get("token", null);
        userId = SpUtils.getInstance(context).get("user_id", null);
    }

    @Override
    public void initData() {
        super.initData();
        bindListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to 0 makes getData fetch page 1, which replaces the list and the adapter, so
        // returning to this screen reloads from the start.
        pageIndex = 0;
        getData();
    }

    private void bindViews() {
        view = createViewLoad(R.layout.fragment_inspection_light, 0, R.id.super_recycler_view);
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    private void getData() {
        String url = ConstantUtils.getPatrolPlans;
        pageIndex++;
        // Snapshot of the page this request is for; the callbacks compare it with pageIndex to
        // drop stale answers. Example: page 2 is in flight and the user refreshes, so pageIndex
        // goes to 0 and then 1. The late page-2 answer sees 2 != 1 and returns without touching
        // the list or pageIndex.
        final int requestPage = pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The group id filter is sent only when it is non-empty; status is always sent.
        if (!TextUtils.isEmpty(project_group_id)) {
            params.addQueryStringParameter("project_group_id", project_group_id);
        }
        params.addQueryStringParameter("status", status);
        // 页数
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);

        HttpUtils httpUtils = new HttpUtils();

        // isFirst comes from the base fragment; the loading state is shown only for the first
        // request of this instance.
        if (isFirst) {
            loadStart();
            isFirst = false;
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

                if (requestPage != pageIndex) {
                    return;
                }
                // A failed first page switches to the no-network view. A failed later page only
                // shows a toast and stops the load-more spinner.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    super_recycler_view.setLoadingMore(false);
                }
                // Undoes the increment so the next getData asks for this page again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestPage != pageIndex) {
                    return;
                }
                Log.e("tag", responseInfo.result.toString());
                // 获取数据，解析数据
                try {
                    // The body must hold errcode and msg as strings; msg is parsed again as the
                    // list bean JSON.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    if (errcode.equals("200")) {
                        // 解析数据
                        inspectionPlanListBean = JsonUtils.ToGson(msg, InspectionPlanListBean
                                .class);

                        // A total of 0 shows the empty view, and pageIndex is left as it is.
                        if (inspectionPlanListBean.totalRecorder > 0) {
                            // 成功,显示正常页面
                            loadSuccess();
                            // Page 1 replaces the list and sets a new adapter. Later pages append
                            // and notify the existing adapter, which therefore must have been
                            // created by an earlier page-1 answer.
                            if (pageIndex == 1) {
                                patrolList.clear();
                                patrolList.addAll(inspectionPlanListBean.patrolPlans);
                                lightFragmentAdapter = new LightFragmentAdapter();
                                super_recycler_view.setAdapter(lightFragmentAdapter);
                            } else {
                                patrolList.addAll(inspectionPlanListBean.patrolPlans);
                                lightFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 errcode is handled like a network failure, with msg added to
                        // the toast on later pages.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable JSON is handled the same way: the no-network view on page 1, a
                    // toast otherwise, then the page is rolled back.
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

    private void bindListener() {
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener
                .OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, PatrolPlanDetailActivity.class);
                // The position indexes patrolList directly, so the adapter rows and the list must
                // stay in the same order.
                intent.putExtra("patrol_plan_id", patrolList.get(position).patrol_plan_id);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, final int position) {
                // Deletion is offered only for plans whose status is not "2" and whose create_user
                // equals the logged-in userId; in any other case a long press does nothing.
                if (!"2".equals(patrolList.get(position).status)) {
                    if (userId.equals(patrolList.get(position).create_user)) {
                        Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is the one captured at the long press and selects
                                // the plan that is deleted.
                                delete(position);
                            }
                        }, new DialogButtonOnClickListener() {
                            // The second dialog button has no action here.
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }

                }

            }
        }));
    }

    /**
     * 删除巡检
     *
     * @param position
     */
    private void delete(final int position) {
        // Sends a DELETE request with the plan id as a query parameter. On errcode "200" only the
        // row with that plan id is removed from the list; nothing is reloaded from the server.
        String url = ConstantUtils.deletePatrolPlan;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The plan id is read now and kept, so the removal after the response finds the row by id
        // even if the list was reloaded or extended while the request ran.
        final String planId = patrolList.get(position).patrol_plan_id;
        params.addQueryStringParameter("patrol_plan_id", planId);

        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在删除");
        // The progress dialog is dismissed in both callbacks.
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "删除成功", true);
                        // Removes at most the first row with that id. If no row matches, the list
                        // is left as it is, but the adapter is still notified.
                        for (int i = 0; i < patrolList.size(); i++) {
                            if (TextUtils.equals(patrolList.get(i).patrol_plan_id, planId)) {
                                patrolList.remove(i);
                                break;
                            }
                        }
                        lightFragmentAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.imgmsg(context, "删除失败", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.imgmsg(context, "删除失败", false);
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Calls getData with the current pageIndex; after a failed first page it is back to 0, so
        // this asks for page 1 again.
        getData();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1, the same as onResume.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Hides the list's own load-more progress view before deciding whether to fetch.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        // Requests the next page only while fewer rows are loaded than the server total. For
        // example, with 40 of 45 loaded, page 3 is fetched; with 45 of 45, nothing is sent.
        if (patrolList.size() < inspectionPlanListBean.totalRecorder) {
            getData();
        }
    }

    /**
     * Looks up the row's five views once, so binding does not search for them again.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public ImageView iv_status;
        public ImageView iv_plan_type;
        public TextView tv_title;
        public TextView tv_term;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            iv_plan_type = (ImageView) itemView.findViewById(R.id.iv_plan_type);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_term = (TextView) itemView.findViewById(R.id.tv_term);
        }
    }

    class LightFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_plan, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            InspectionPlanListBean.PatrolBean patrolBean = patrolList.get(position);
            if (!TextUtils.isEmpty(patrolBean.start_time)) {
                // Shows only the first 11 characters of the parsed start time, so the parsed
                // string must be at least that long. An empty start_time clears the text.
                holder.tv_term.setText(""+TimeTools.parseTime(patrolBean.start_time).substring(0,11));
            } else {
                holder.tv_term.setText("");
            }
            holder.tv_title.setText(patrolBean.title);
            // Plan types "1" to "4" each get their own badge; any other type hides the badge but
            // keeps its space (INVISIBLE).
            if ("1".equals(patrolBean.type)) {
                holder.iv_plan_type.setVisibility(View.VISIBLE);
                holder.iv_plan_type.setBackgroundResource(R.drawable.qh_plan1);
            } else if ("2".equals(patrolBean.type)) {
                holder.iv_plan_type.setVisibility(View.VISIBLE);
                holder.iv_plan_type.setBackgroundResource(R.drawable.qh_plan2);
            } else if ("3".equals(patrolBean.type)) {
                holder.iv_plan_type.setVisibility(View.VISIBLE);
                holder.iv_plan_type.setBackgroundResource(R.drawable.qh_plan3);
            } else if ("4".equals(patrolBean.type)) {
                holder.iv_plan_type.setVisibility(View.VISIBLE);
                holder.iv_plan_type.setBackgroundResource(R.drawable.qh_plan4);
            } else {
                holder.iv_plan_type.setVisibility(View.INVISIBLE);
            }
            // Status "2" and "0" get the finish and no-finish icons. Any other status removes the
            // icon together with its space (GONE).
            if ("2".equals(patrolBean.status)) {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.qh_plan_finish);
            } else if ("0".equals(patrolBean.status)) {
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.qh_plan_no_finish);
            } else {
                holder.iv_status.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The count follows patrolList, so every change to that list must be followed by a
            // notify call or a new adapter.
            return patrolList.size();
        }
    }
}
