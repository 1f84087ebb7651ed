/*
 * Shows a paged, refreshable list of inspection records for one project group, category (sent as
 * "type") and status. Records are fetched by GET from getPatrolThirdLists, 20 per page, into a
 * SuperRecyclerView. pageIndex is the shared cursor: resume and pull-to-refresh reset it so the
 * next request is page 1, which replaces the list. Scrolling to the end appends further pages
 * while fewer records are held than the server total. Tapping a row opens PatrolDetailActivity.
 * Long-pressing a status "0" record created by the current user offers a DELETE request. The token
 * stored by the list request is reused by the delete call.
 */
package com.fendevel.css.ui.routinginspection;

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
import com.fendevel.css.qhjbean.PatrolListBean;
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

/*
 *巡检Fragment
 */
@SuppressLint("ValidFragment")
public class InspectionChildrenFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private View view;
    private SuperRecyclerView super_recycler_view;
    /**
     * Last page requested; 0 means nothing requested yet. getData increments it before sending,
     * and each failure path decrements it so the same page is retried next time.
     */
    private int pageIndex;
    private int pageSize = 20;
    private List<PatrolListBean.PatrolBean> patrolList = new ArrayList<>();
    /**
     * Last successful response; onMoreAsked compares the list size against its totalRecorder.
     */
    private PatrolListBean patrolListBean;
    /**
     * Set only in getData, so delete relies on a list request having run first, which onResume
     * guarantees.
     */
    private String token;
    private PatrolFragmentAdapter patrolFragmentAdapter;
    private String project_group_id;
    private String condition;
    private String status;
    private String project_name;
    private String userId;

    public InspectionChildrenFragment() {
    }

    /**
     * @param project_group_id 项目分组id
     * @param condition        巡检类别 -1-全部 1-我发起 2-我负责 3-我参与
     * @param status           巡检状态
     */
    public InspectionChildrenFragment(String project_group_id, String condition, String status) {
        this.project_group_id = project_group_id;
        this.condition = condition;
        this.status = status;
        Bundle args = new Bundle();
        args.putString("project_group_id", project_group_id);
        args.putString("condition", condition);
        args.putString("status", status);
        setArguments(args);
    }

    @Override
    public View initView() {
        project_group_id = getArguments().getString("project_group_id");
        condition = getArguments().getString("condition");
        status = getArguments().getString("status");
        view = createViewLoad(R.layout.fragment_inspection_children, 0, R.id.super_recycler_view);
        bindViews();
        bindListener();
        // initDatas sets up the list but does not fetch; the first request comes from onResume.
        initDatas();
        return view;
    }

    private void initDatas() {
        project_name = SpUtils.getInstance(context).getString("proname", "");
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, 1));
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
        userId = SpUtils.getInstance(context).get("user_id", null);
    }

    private void bindViews() {
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    private void getData() {
        token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getPatrolThirdLists;
        // The incremented value is captured so callbacks can tell whether they still answer the
        // latest request. For example, onResume sets 0, and this sends pageIndex=1.
        pageIndex++;
        final int requestedPage = pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("status", status);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("type", condition);
        Log.e("tag", project_group_id + "--" + condition + "--" + status);
        HttpUtils httpUtils = new HttpUtils();
        // isFirst lives in BaseFragment; the loading view is shown only for the first request of
        // this fragment instance.
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("getBqqMainTasks", s);
                // Drops responses to a superseded request. If page 2 is in flight when a refresh
                // resets pageIndex and requests page 1, the page-2 reply sees 2 != 1 and is
                // ignored.
                if (requestedPage != pageIndex) {
                    return;
                }
                // A failure on page 1 switches the fragment to its no-network view, while failures
                // on later pages only toast. Both then roll pageIndex back.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.e("tag", info.result.toString());
                if (requestedPage != pageIndex) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(info.result);
                    // The body carries "errcode" and "msg". On "200", msg is itself a JSON string
                    // parsed into PatrolListBean.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        patrolListBean = JsonUtils.ToGson(msg, PatrolListBean.class);
                        // A zero total shows the empty view and leaves patrolList as it was.
                        if (patrolListBean.totalRecorder > 0) {
                            loadSuccess();
                            // Page 1 clears the list and attaches a fresh adapter; later pages
                            // append to the same list and notify the existing adapter.
                            if (pageIndex == 1) {
                                patrolList.clear();
                                patrolList.addAll(patrolListBean.patrols);
                                patrolFragmentAdapter = new PatrolFragmentAdapter();
                                super_recycler_view.setAdapter(patrolFragmentAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                patrolList.addAll(patrolListBean.patrols);
                                patrolFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-"200" errcode is handled like a network failure, with the server
                        // msg added to the toast on later pages.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable bodies, or a missing errcode or msg, are handled the same way,
                    // with a generic toast.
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
        // The click position indexes patrolList directly, so it matches the rows bound by
        // PatrolFragmentAdapter.
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, PatrolDetailActivity.class);
                intent.putExtra("patrol_third_id", patrolList.get(position).patrol_third_id);
                intent.putExtra("condition", condition);
                intent.putExtra("project_group_name", project_name);
                intent.putExtra("status",patrolList.get(position).status);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, final int position) {
                // Deletion is offered only for status "0" records whose create_user equals the
                // stored user id; the "否" button does nothing.
                if ("0".equals(patrolList.get(position).status)) {
                    if (userId.equals(patrolList.get(position).create_user)) {
                        Util.showDialog(context, "是否删除?", "是", "否",
                                new DialogButtonOnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        delete(position);
                                    }
                                }, new DialogButtonOnClickListener() {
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
     * position is the one captured at long press. The item with the id found at that index when
     * delete is called is removed only after the server confirms with errcode "200".
     */
    private void delete(final int position) {
        String url = ConstantUtils.deletePatrolThird;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The id is read now, while position still matches the pressed row. If a reload meanwhile
        // dropped that record, the loop below removes nothing and only refreshes the adapter.
        final String patrolId = patrolList.get(position).patrol_third_id;
        params.addQueryStringParameter("patrol_third_id", patrolId);
        HttpUtils httpUtils = new HttpUtils();
        // The progress dialog is dismissed in both callbacks, before any parsing, so it closes
        // even when the body is malformed.
        final Dialog dialog = Util.createProgressDialog(context, "正在删除");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.e("tag", info.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(info.result);
                    String errcode = json.getString("errcode");
                    // A missing "msg" key throws here and lands in the catch, so no success or
                    // failure toast is shown.
                    json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.imgmsg(context, "删除成功", true);
                        for (int i = 0; i < patrolList.size(); i++) {
                            if (TextUtils.equals(patrolList.get(i).patrol_third_id, patrolId)) {
                                patrolList.remove(i);
                                break;
                            }
                        }
                        patrolFragmentAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.imgmsg(context, "删除失败", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes getData request page 1, whose success replaces the whole list.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Fetches another page only while fewer records are held than the server total. With 20 of
        // 45 loaded it requests page 2; at 45 of 45 it does nothing.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if (patrolList.size() < patrolListBean.totalRecorder) {
            getData();
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // After a failed first page, pageIndex was rolled back to 0, so this requests page 1 again
        // into the cleared list.
        patrolList.clear();
        getData();
    }

    @Override
    public void onResume() {
        // Reloads from page 1 every time the fragment resumes, for example after returning from
        // the detail screen, so edits and deletions made elsewhere appear.
        super.onResume();
        pageIndex = 0;
        getData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_num, tv_person, tv_time;
        public ImageView iv_status, iv_delay;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            iv_delay = (ImageView) itemView.findViewById(R.id.iv_delay);
            tv_person = (TextView) itemView.findViewById(R.id.tv_person);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    class PatrolFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent view.
            View view = View.inflate(context, R.layout.qhj_item_patrol, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            PatrolListBean.PatrolBean patrolBean = patrolList.get(position);
            holder.tv_num.setText("巡检编号：" + patrolBean.patrol_number);
            holder.tv_person.setText("责任人：" + patrolBean.manager_names);
            // Only records with need_replay "1" show a deadline and can be marked overdue.
            if ("1".equals(patrolBean.need_replay)) {
                if (!TextUtils.isEmpty(patrolBean.deadline)) {
                    // deadline is kept as a seconds count; the first 11 characters of
                    // TimeTools.parseTime's result are shown.
                    holder.tv_time.setText("整改期限：" + TimeTools.parseTime(patrolBean.deadline).substring(0, 11));
                    // Cutting the millisecond string to its first 10 digits turns it into seconds
                    // while it has 13 digits, e.g. 1234567890123 becomes 1234567890. The result is
                    // then compared with deadline to toggle the overdue marker.
                    String currentTime = System.currentTimeMillis() + "";
                    currentTime = currentTime.substring(0, 10);
                    if (Long.parseLong(currentTime) > Long.parseLong(patrolBean.deadline)) {
                        holder.iv_delay.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_delay.setVisibility(View.GONE);
                    }
                } else {
                    holder.tv_time.setText("整改期限：");
                    holder.iv_delay.setVisibility(View.GONE);
                }
            } else {
                holder.tv_time.setText("无需回复");
                holder.iv_delay.setVisibility(View.GONE);
            }
            // Status codes "0" to "4" each map to their own badge drawable; any other value hides
            // the badge.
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
            // Reads the shared patrolList, so appends in getData and removals in delete show up
            // after notifyDataSetChanged.
            return patrolList.size();
        }

    }

}
