/*
 * Shows, three per row, the users who have inspection logs for one project group, loaded page by
 * page with authorised GET requests. onCreate reads the group id and the stored unit type, wires
 * the listeners and asks for the first page. getData raises pageIndex before sending, and each
 * failing callback lowers it again so a retry asks for the same page. On success, page 1 rebuilds
 * the shared lists through setData and later pages append through addData, which LogUserAdapter
 * reads row by row. Tapping a user opens that user's log list, and for one unit type an add button
 * opens the new-log screen.
 */
package com.fendevel.css.ui.inspectionlog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.qhjbean.InspectionLogListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionLogActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.view_top)
    View viewTop;

    private LogUserAdapter logUserAdapter;
    /**
     * Last page asked for; starting at 0 makes the first getData request page 1.
     */
    private int pageIndex;
    /**
     * The most recent page response, replaced on every success; onMoreAsked compares against its
     * totalRecorder.
     */
    private InspectionLogListBean inspectionLogListBean;
    private int pageSize = 20;
    /**
     * Makes only the very first load show the loading state; refreshes and later pages do not call
     * loadStart.
     */
    private boolean isFirst = true;
    private String unitType;
    private String project_group_id;
    /**
     * Flat list of every user loaded so far; only its size is read, to decide whether more pages
     * exist.
     */
    private List<InspectionLogListBean.UserBean> userBeanList = new ArrayList<>();
    /**
     * Rows of one to three users; each inner list is one adapter item.
     */
    private List<List<InspectionLogListBean.UserBean>> selectEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_inspection_log, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = findViewById(R.id.view_top);
        // view_top is shown only on the same API levels where the status bar was made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent must come before getData, because the request sends project_group_id.
        fetchIntent();
        setListener();
        getData();
        // The add button is shown only when the stored unit_type is exactly "18"; the empty
        // default hides it.
        if ("18".equals(unitType)) {
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            ivAdd.setVisibility(View.GONE);
        }

    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        unitType = SpUtils.getInstance(this).getString("unit_type", "");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setOnMoreListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_add:
                // The new-log screen receives the same project group id this list was loaded for.
                Intent intent = new Intent(context, InspectionNewLogActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes getData request page 1, whose success clears and rebuilds both
        // lists.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // Another page is fetched only while fewer users are held than the server total. With a
        // total of 45 and 20 per page, a third page is asked after 40 users, and after 45 no
        // request is sent.
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        if (userBeanList.size() < inspectionLogListBean.totalRecorder) {
            getData();
        }

    }

    private void getData() {
        String url = ConstantUtils.getPatrolLogUsers;
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        // The captured page number lets each callback spot a newer request. For example, if a
        // refresh resets to page 1 while a page-3 request is pending, the late page-3 reply sees 3
        // != 1 and is dropped.
        pageIndex++;
        final int requestedPage = pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        // Pages are sent to the server 1-based, matching the increment above.
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        HttpUtils httpUtils = new HttpUtils();
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // A stale failure returns before the rollback, so it cannot undo the page number
                // of the newer request.
                if (requestedPage != pageIndex) {
                    return;
                }
                // A failed first page switches to the full no-network state, from which
                // onReloadClick retries. Later pages only show a toast and keep the list already
                // shown.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }
                // Rolled back so the next load-more or reload asks for the same page again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString() + "");
                if (requestedPage != pageIndex) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The reply must carry errcode and msg strings, with msg holding the JSON for
                    // the bean; a missing key throws JSONException into the catch below.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        inspectionLogListBean = JsonUtils.ToGson(msg, InspectionLogListBean.class);
                        // A total of zero shows the no-data state; unlike the failure paths, this
                        // does not roll back pageIndex.
                        if (inspectionLogListBean.totalRecorder > 0) {
                            loadSuccess();
                            if (pageIndex == 1) {
                                userBeanList.clear();
                                selectEntities.clear();
                                userBeanList.addAll(inspectionLogListBean.users);
                                setData();
                                // Clears SuperRecyclerView's loading-more state after a fresh
                                // first page.
                                superRecyclerView.setLoadingMore(false);
                            } else {
                                // Later pages append to the flat list, and addData groups only the
                                // new page into rows.
                                userBeanList.addAll(inspectionLogListBean.users);
                                addData();
                            }

                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 errcode is handled like a network failure, with the server
                        // message added to the toast.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON takes the same path as a server error, including the page
                    // rollback.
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

    private void setData() {
        // Group the users into rows of up to three
        for (int i = 0; i < inspectionLogListBean.users.size(); ) {
            // i advances inside each guard, so one pass takes up to three users. For example, 7
            // users give rows of 3, 3 and 1, and the loop ends when i reaches 7, so no row is ever
            // empty.
            List<InspectionLogListBean.UserBean> userBeanEntityList1 = new ArrayList<>();
            if (i < inspectionLogListBean.users.size()) {
                userBeanEntityList1.add(inspectionLogListBean.users.get(i++));
            }
            if (i < inspectionLogListBean.users.size()) {
                userBeanEntityList1.add(inspectionLogListBean.users.get(i++));
            }
            if (i < inspectionLogListBean.users.size()) {
                userBeanEntityList1.add(inspectionLogListBean.users.get(i++));
            }
            selectEntities.add(userBeanEntityList1);
        }
        // A new adapter is set on each first-page load; it reads selectEntities directly rather
        // than taking the data as arguments.
        logUserAdapter = new LogUserAdapter();
        superRecyclerView.setAdapter(logUserAdapter);

    }

    private void addData() {
        // Append the new page as rows of up to three users
        for (int i = 0; i < inspectionLogListBean.users.size(); ) {
            // Only the new page is grouped, so a page of 20 ends in a row of two, and the next
            // page starts on a fresh row.
            List<InspectionLogListBean.UserBean> userBeanEntityList1 = new ArrayList<>();
            if (i < inspectionLogListBean.users.size()) {
                userBeanEntityList1.add(inspectionLogListBean.users.get(i++));
            }
            if (i < inspectionLogListBean.users.size()) {
                userBeanEntityList1.add(inspectionLogListBean.users.get(i++));
            }
            if (i < inspectionLogListBean.users.size()) {
                userBeanEntityList1.add(inspectionLogListBean.users.get(i++));
            }
            selectEntities.add(userBeanEntityList1);
        }
        // The whole list is redrawn instead of only the appended rows.
        logUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // The failed request already rolled pageIndex back, so this asks for the same page again.
        getData();
    }

    class LogUserAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, and the holder gets the activity context for its click
            // handling.
            View view = View.inflate(context, R.layout.qhj_item_log_user, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view, context);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // Every row holds one to three users, so index 0 is always present.
            List<InspectionLogListBean.UserBean> userBeanList = selectEntities.get(position);
            Glide.with(context).load(Uri.parse(userBeanList.get(0).user_pic)).error(R.drawable.qh_person_icon).placeholder(R.drawable.qh_person_icon).into(holder.ivUserOne);
            holder.ivUserOne.setBorderColor(context.getResources().getColor(R.color.white));
            holder.ivUserTwo.setBorderColor(context.getResources().getColor(R.color.white));
            holder.ivUserThree.setBorderColor(context.getResources().getColor(R.color.white));
            holder.tvNameOne.setText(userBeanList.get(0).user_name);
            // The tag carries the user bean that LocalViewHolder.onClick reads back on tap.
            holder.rlUserOne.setTag(userBeanList.get(0));
            // Slots are hidden with INVISIBLE so the remaining slots keep their width. Visibility
            // is set on every branch because holders are recycled: a holder that showed three
            // users would otherwise keep stale slots.
            if (userBeanList.size() == 1) {
                holder.rlUserTwo.setVisibility(View.INVISIBLE);
                holder.rlUserThree.setVisibility(View.INVISIBLE);
            } else if (userBeanList.size() == 2) {
                holder.rlUserTwo.setVisibility(View.VISIBLE);
                Glide.with(context).load(Uri.parse(userBeanList.get(1).user_pic)).error(R.drawable.qh_person_icon).placeholder(R.drawable.qh_person_icon).into(holder.ivUserTwo);
                holder.tvNameTwo.setText(userBeanList.get(1).user_name);
                holder.rlUserTwo.setTag(userBeanList.get(1));
                holder.rlUserThree.setVisibility(View.INVISIBLE);
            } else if (userBeanList.size() == 3) {
                holder.rlUserTwo.setVisibility(View.VISIBLE);
                holder.rlUserTwo.setTag(userBeanList.get(1));
                Glide.with(context).load(Uri.parse(userBeanList.get(1).user_pic)).error(R.drawable.qh_person_icon).placeholder(R.drawable.qh_person_icon).into(holder.ivUserTwo);
                holder.tvNameTwo.setText(userBeanList.get(1).user_name);
                holder.rlUserThree.setVisibility(View.VISIBLE);
                holder.rlUserThree.setTag(userBeanList.get(2));
                Glide.with(context).load(Uri.parse(userBeanList.get(2).user_pic)).error(R.drawable.qh_person_icon).placeholder(R.drawable.qh_person_icon).into(holder.ivUserThree);
                holder.tvNameThree.setText(userBeanList.get(2).user_name);
            }
        }

        @Override
        public int getItemCount() {
            return selectEntities.size();
        }
    }

    /**
     * Static, so it cannot reach the activity; the context for starting screens is passed in.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.iv_user_one)
        CircleImageView ivUserOne;
        @BindView(R.id.tv_name_one)
        TextView tvNameOne;
        @BindView(R.id.rl_user_one)
        RelativeLayout rlUserOne;
        @BindView(R.id.iv_user_two)
        CircleImageView ivUserTwo;
        @BindView(R.id.tv_name_two)
        TextView tvNameTwo;
        @BindView(R.id.rl_user_two)
        RelativeLayout rlUserTwo;
        @BindView(R.id.iv_user_three)
        CircleImageView ivUserThree;
        @BindView(R.id.tv_name_three)
        TextView tvNameThree;
        @BindView(R.id.rl_user_three)
        RelativeLayout rlUserThree;

        private Context context;

        public LocalViewHolder(View itemView, Context context) {
            super(itemView);
            // Filled through the generated binding class, which also makes all three slot layouts
            // non-null before the listeners are attached.
            ButterKnife.bind(this, itemView);
            this.context = context;
            rlUserOne.setOnClickListener(this);
            rlUserTwo.setOnClickListener(this);
            rlUserThree.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag was set in onBindViewHolder. Here the group id comes from the stored
            // preference rather than from the activity's intent extra.
            InspectionLogListBean.UserBean userBean = (InspectionLogListBean.UserBean) v.getTag();
            String project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
            switch (v.getId()) {
                // All three slots take the same path and differ only in the user bean found in
                // their tag.
                case R.id.rl_user_one:
                case R.id.rl_user_two:
                case R.id.rl_user_three:
                    Intent intent = new Intent(context, OtherLogListActivity.class);
                    intent.putExtra("user_id", userBean.user_id);
                    intent.putExtra("name", userBean.user_name);
                    intent.putExtra("project_group_id", project_group_id);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
