/*
 * Shows one group's patrol records as a list that is fetched a page at a time, with
 * pull-to-refresh and load-more. getData moves pageIndex forward and sends a GET request. Its
 * callback drops any response whose page no longer matches pageIndex. On page 1 it replaces the
 * list and installs a new adapter. On later pages it appends to the list. Any failure moves
 * pageIndex back, so the next attempt asks for the same page again. Refresh, resume and reload all
 * call getData. Tapping a row opens its detail screen, using the same patrolList that the adapter
 * draws.
 */
package com.fendevel.css.ui.inspectioncheck;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.fendevel.css.qhjbean.PatrolCheckListBean;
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

/**
 * The constructor takes the group id and condition as arguments (and keeps them in a Bundle for a
 * restored fragment), which is why the ValidFragment lint check is suppressed here.
 */
@SuppressLint("ValidFragment")
public class InspectionCheckFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener {
    private SuperRecyclerView super_recycler_view;
    private PatrolFragmentAdapter patrolFragmentAdapter;
    private String token;
    private View view;
    private String project_group_id;
    private PatrolCheckListBean patrolCheckListBean;
    /**
     * Holds the number of the last page requested, and 0 means none. getData increments it before
     * sending, so the first request asks for page 1.
     */
    private int pageIndex;
    private int pageSize = 20;
    private String unit_id;
    /**
     * Backs the adapter and the row-click handler. It is replaced on page 1 and appended to on
     * later pages, so the positions on screen index straight into it.
     */
    private List<PatrolCheckListBean.PatrolBean> patrolList = new ArrayList<>();
    private String condition;

    public InspectionCheckFragment() {
    }

    public InspectionCheckFragment(String project_group_id, String condition) {
        this.project_group_id = project_group_id;
        this.condition = condition;
        Bundle args = new Bundle();
        args.putString("project_group_id", project_group_id);
        args.putString("condition", condition);
        setArguments(args);
    }

    @Override
    public View initView() {
        // Values are read back from the arguments rather than from the fields. This way, a
        // fragment recreated through the no-argument constructor still sends the right group and
        // condition.
        project_group_id = getArguments().getString("project_group_id");
        condition = getArguments().getString("condition");
        view = createViewLoad(R.layout.fragment_inspection_children, 0, R.id.super_recycler_view);
        bindViews();
        bindListener();
        initDatas();
        return view;
    }

    private void initDatas() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        //设置刷新时动画的颜色，可以设置4个
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(
                R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, 1));
        // The refresh and load-more callbacks are this fragment's onRefresh and onMoreAsked.
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);

    }

    private void bindViews() {
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // The token and unit id are read again on every request, so each page sends the values
        // currently stored.
        token = SpUtils.getInstance(context).get("token", null);
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        String url = ConstantUtils.getPatrols;
        pageIndex++;
        // Captures the page this request is for. For example, if a page-3 request is still in
        // flight when a refresh sets pageIndex to 0 and requests page 1, the late page-3 reply
        // sees 3 != 1 and is ignored.
        final int requestedPage = pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("condition", condition);
        params.addQueryStringParameter("unit_id", unit_id);

        HttpUtils httpUtils = new HttpUtils();
        // The full loading screen is shown only for the first request. The isFirst flag comes from
        // the base fragment.
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String s) {
                Log.e("getBqqMainTasks", s);
                // A stale reply makes no change and does not roll back pageIndex, because a newer
                // request now owns it.
                if (requestedPage != pageIndex) {
                    return;
                }
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }
                // Undoes the increment. A failed page 2 leaves pageIndex at 1, so the next
                // load-more asks for page 2 again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("tag", responseInfo.result.toString());
                if (requestedPage != pageIndex) {
                    return;
                }
                try {

                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Only errcode "200" counts as success. The msg field then holds the JSON that
                    // is parsed into the list bean.
                    if (errcode.equals("200")) {
                        patrolCheckListBean = JsonUtils.ToGson(msg, PatrolCheckListBean.class);
                        if (patrolCheckListBean.totalRecorder > 0) {
                            loadSuccess();
                            // On the first page the new list replaces the old one and a fresh
                            // adapter is attached. Later pages only append and notify.
                            if (pageIndex == 1) {
                                patrolList.clear();
                                patrolList = patrolCheckListBean.patrols;
                                patrolFragmentAdapter = new PatrolFragmentAdapter();
                                super_recycler_view.setAdapter(patrolFragmentAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                patrolList.addAll(patrolCheckListBean.patrols);
                                patrolFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A totalRecorder of zero shows the empty state on whatever page was
                            // asked for.
                            loadNoData();
                        }

                    } else {
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        // A server error is treated like a network failure: the error screen on
                        // page 1, a toast after that, and pageIndex rolled back.
                        pageIndex--;
                    }

                } catch (JSONException e) {
                    // Unparseable JSON follows the same path as a server error.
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

    private void bindListener() {
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("TAG", "aaaa" + patrolList.size());
                Intent intent = new Intent(context, PatrolDetailCheckActivity.class);
                // The tapped position is used directly as an index into patrolList. The status and
                // condition are passed along with the id.
                intent.putExtra("patrol_id", patrolList.get(position).patrol_id);
                intent.putExtra("condition",condition);
                intent.putExtra("status",patrolList.get(position).status);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int i) {

            }
        }));

    }

    @Override
    public void onRefresh() {
        // Resets paging so that getData requests page 1, which replaces the whole list.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Fetches the next page only while fewer rows are loaded than totalRecorder reports. With
        // a total of 45 and pages of 20, it loads at 20 and at 40 rows, then stops at 45.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if (patrolList.size() < patrolCheckListBean.totalRecorder) {
            getData();
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // After a page-1 failure, pageIndex is already back at 0, so this reload asks for page 1.
        patrolList.clear();
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the return from the detail screen, reloads from page 1.
        pageIndex = 0;
        getData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_num;
        public TextView tv_person;
        public TextView tv_time;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_num = ((TextView) itemView.findViewById(R.id.tv_num));
            tv_person = ((TextView) itemView.findViewById(R.id.tv_person));
            tv_time = ((TextView) itemView.findViewById(R.id.tv_time));
        }
    }

    class PatrolFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LocalViewHolder localViewHolder = null;
            View view = View.inflate(context, R.layout.qhj_item_patrol_check, null);
            localViewHolder = new LocalViewHolder(view);
            return localViewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            PatrolCheckListBean.PatrolBean patrolBean = patrolList.get(position);
            holder.tv_num.setText("巡检编号：" + patrolBean.patrol_number);
            holder.tv_person.setText("责任人：" + patrolBean.create_user_name);
            // Only the first 11 characters of the formatted insert time are shown.
            holder.tv_time.setText("创建时间：" + TimeTools.parseTime(patrolBean.insert_time).substring(0, 11));

        }

        @Override
        public int getItemCount() {
            return patrolList.size();
        }
    }
}
