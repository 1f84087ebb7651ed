/*
 * Shows the users of one participating unit in a project group as rows of up to three avatars, and
 * opens a tapped user's log list. onCreate reads the project group id from the intent, and reads
 * the unit type, user id and token from SpUtils. For unit types "2", "4" and "21" it takes unit_id
 * from preferences and calls getData at once. For any other type it calls getCompanyData, which
 * takes the first unit returned and then calls getData. getData fetches that unit's users, removes
 * the current user, and setData splits the rest into selectEntities, which LogUserAdapter reads by
 * row position. A unit picked in CstUnitActivity comes back through onActivityResult and reloads
 * the list; pull to refresh and onReloadClick rerun the same requests.
 */
package com.fendevel.css.ui.constructionlog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.qhjbean.ConstructionCompanyBean;
import com.fendevel.css.qhjbean.ConstructionLogListBean;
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

public class ConstructionLogActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.rl_select)
    RelativeLayout rlSelect;
    @BindView(R.id.activity_inspection_log2)
    LinearLayout activityInspectionLog2;
    @BindView(R.id.view_top)
    View viewTop;

    /**
     * Sent by getData as a query parameter and by getCompanyData as a path segment, and passed on
     * to the new-log and unit-picker screens.
     */
    private String project_group_id;
    /**
     * "2", "4" and "21" choose the fixed-unit path with the add button; any other value chooses
     * the path with the unit selector.
     */
    private String unitType;
    private String token;
    private String userId;
    /**
     * The unit whose users are listed. It is set from preferences, from the first company unit, or
     * from the picker result. While it is empty, refresh and the selector do nothing.
     */
    private String unit_id;
    private LogUserAdapter logUserAdapter;
    private boolean isFirst = true;
    private ConstructionLogListBean constructionLogListBean;
    /**
     * Refilled with the users left after the current user is removed; the adapter reads
     * selectEntities, not this list.
     */
    private List<ConstructionLogListBean.UserBean> userBeanList = new ArrayList<>();
    /**
     * Rows for the adapter: each inner list holds one to three users, in server order, built by
     * setData.
     */
    private List<List<ConstructionLogListBean.UserBean>> selectEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_construction_log, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);

        // 5.0版本及以上,沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(ConstructionLogActivity.this);
        }
        viewTop = findViewById(R.id.view_top);

        // Shown on the same versions where setImgTransparent is called above, and hidden on the
        // rest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // Must run before the branch below, which tests unitType, and before either request, since
        // both use token and project_group_id.
        fetchIntent();
        setListener();

        if ("2".equals(unitType)
                || "4".equals(unitType)
                || "21".equals(unitType)) {
            ivAdd.setVisibility(View.VISIBLE);
            rlSelect.setVisibility(View.GONE);
            // The unit comes from preferences here, so the selector is hidden and no company
            // request is made.
            unit_id = SpUtils.getInstance(ConstructionLogActivity.this).getString("unit_id", "");
            getData();
        } else {
            rlSelect.setVisibility(View.VISIBLE);
            ivAdd.setVisibility(View.GONE);
            getCompanyData();
        }

    }

    /**
     * Only the project group id comes from the intent. A missing unit type or user id falls back
     * to the empty string, and a missing token to null.
     */
    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        unitType = SpUtils.getInstance(ConstructionLogActivity.this).getString("unit_type", "");
        userId = SpUtils.getInstance(ConstructionLogActivity.this).getString("user_id", "");
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // The activity handles these three clicks itself in onClick, which dispatches on the view
        // id.
        rlBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        rlSelect.setOnClickListener(this);
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The same colour is passed four times, so every step of the refresh animation uses it.
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.setRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first; the switch below handles only the ids of this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(context, ConstructionNewLogActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivity(intent);
                break;
            case R.id.rl_select:
                // The picker opens only once some unit_id is known, so a tap made before
                // getCompanyData returns is ignored. Request code 1 is the one matched in
                // onActivityResult.
                if (!TextUtils.isEmpty(unit_id)) {
                    Intent intent1 = new Intent(context, CstUnitActivity.class);
                    intent1.putExtra("project_group_id", project_group_id);
                    startActivityForResult(intent1, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // With no unit chosen yet, a pull to refresh starts no request.
        if (!TextUtils.isEmpty(unit_id)) {
            getData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed pick (request code 1, RESULT_OK) changes the unit, so a cancelled
        // picker keeps the current list. The result carries name for the header and unit_id for
        // the new getData call.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            tvCompany.setText(name + "");
            unit_id = data.getStringExtra("unit_id");
            getData();
        }
    }

    /**
     * 获取参建单位数据
     */
    private void getCompanyData() {
        // The project group id is appended as a path segment; getData sends it as a query
        // parameter instead.
        String url = ConstantUtils.getUserLogUsersOfPGByUnitType + "/" + project_group_id;

        RequestParams params = new RequestParams();
        // The token read in fetchIntent goes out as the Authorization header; getData does the
        // same.
        params.addHeader("Authorization", token);

        HttpUtils httpUtils = new HttpUtils();
        // Starts the loading state before the send. The callbacks then call loadSuccess,
        // loadNoData or loadNonet according to the outcome.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                loadNonet();
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("tag", "" + response.result.toString());
                try {
                    // The body carries errcode as a string and the payload as a JSON string in
                    // msg. A missing key or malformed body shows the retry view.
                    JSONObject json = new JSONObject(response.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as a string. Any value other than "200" calls loadNonet
                    // and toasts msg.
                    if (str.equals("200")) {
                        ConstructionCompanyBean constructionCompanyBean;
                        constructionCompanyBean = JsonUtils.ToGson(msg, ConstructionCompanyBean.class);
                        if (constructionCompanyBean.units != null && constructionCompanyBean.units.size() > 0) {
                            loadSuccess();
                            // Only the first unit is used: its name goes to the header and its id
                            // drives a second request through getData. For example, with units [A,
                            // B], A's users are listed until B is chosen in the picker.
                            unit_id = constructionCompanyBean.units.get(0).unit_id;
                            tvCompany.setText(constructionCompanyBean.units.get(0).name);
                            getData();
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }


    private void getData() {
        String url = ConstantUtils.getUserLogUsersOfPGByUnit;

        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Both ids go as query parameters, so each change of unit_id changes only this request.
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("unit_id", unit_id);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                loadNonet();
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");

            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("tag", "" + response.result.toString());
                try {
                    JSONObject json = new JSONObject(response.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        constructionLogListBean = JsonUtils.ToGson(msg, ConstructionLogListBean.class);
                        if (constructionLogListBean.users != null && constructionLogListBean.users.size() > 0) {
                            loadSuccess();

                            // -1 means the current user was not found among the returned users.
                            int position = -1;

                            for (int i = 0; i < constructionLogListBean.users.size(); i++) {
                                // Matches userId against each user_id and stops at the first hit.
                                // With users [u1, me, u3] and userId "me", position becomes 1 and
                                // the list shrinks to [u1, u3].
                                if (userId.equals(constructionLogListBean.users.get(i).user_id)) {
                                    position = i;
                                    break;
                                }
                            }
                            if (position >= 0) {
                                // Removes the user from constructionLogListBean.users itself,
                                // which is the list setData splits next. If the current user was
                                // the only entry, the list is now empty and setData builds no
                                // rows, although loadSuccess has already run.
                                constructionLogListBean.users.remove(position);
                            }

                            // Clearing both lists first makes a refresh or a unit change replace
                            // the rows; without it, setData would append new chunks after the old
                            // ones.
                            userBeanList.clear();
                            selectEntities.clear();
                            userBeanList.addAll(constructionLogListBean.users);
                            setData();
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    /**
     * 添加数据
     */
    private void setData() {
        // The header has no increment; each pass takes up to three users and advances i by as
        // many. With 7 users the chunks are [0,1,2], [3,4,5] and [6], giving 3 rows whose last row
        // holds one user. The first check is always true, so no chunk is ever empty.
        for (int i = 0; i < constructionLogListBean.users.size(); ) {
            List<ConstructionLogListBean.UserBean> userBeen = new ArrayList<>();
            if (i < constructionLogListBean.users.size()) {
                userBeen.add(constructionLogListBean.users.get(i));
                i++;
            }

            if (i < constructionLogListBean.users.size()) {
                userBeen.add(constructionLogListBean.users.get(i));
                i++;
            }

            if (i < constructionLogListBean.users.size()) {
                userBeen.add(constructionLogListBean.users.get(i));
                i++;
            }
            selectEntities.add(userBeen);
        }

        // 为RecyclerView设置adapter
        logUserAdapter = new LogUserAdapter();
        superRecyclerView.setAdapter(logUserAdapter);
    }


    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Fixed-unit types just rerun getData. Other types rerun getData once a unit is known, or
        // otherwise ask for the companies again to pick one.
        if ("2".equals(unitType)
                || "4".equals(unitType)
                || "21".equals(unitType)) {
            getData();
        } else {
            if (!TextUtils.isEmpty(unit_id)) {
                getData();
            } else {
                getCompanyData();
            }
        }
    }


    /**
     * 日志被查看人适配器
     */
    class LogUserAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_log_user, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view, context);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // This local list is the chunk for this row, not the userBeanList field.
            List<ConstructionLogListBean.UserBean> userBeanList = selectEntities.get(position);

            // Slot one is filled unconditionally, which holds because setData never adds an empty
            // chunk. The default person icon serves as both the placeholder and the error image.
            Glide.with(context).load(Uri.parse(userBeanList.get(0).user_pic)).
                    error(com.fendevel.R.drawable.qh_person_icon).
                    placeholder(com.fendevel.R.drawable.qh_person_icon).
                    into(holder.ivUserOne);

            // The border colour is set on all three avatars, including any that end up hidden.
            holder.ivUserOne.setBorderColor(context.getResources().getColor(R.color.white));
            holder.ivUserTwo.setBorderColor(context.getResources().getColor(R.color.white));
            holder.ivUserThree.setBorderColor(context.getResources().getColor(R.color.white));

            holder.tvNameOne.setText(userBeanList.get(0).name);
            // The tag carries the user that LocalViewHolder.onClick reads to open that user's log
            // list.
            holder.rlUserOne.setTag(userBeanList.get(0));
            // Unused slots are made INVISIBLE rather than GONE, so the filled slots keep their
            // places in the row. Sizes 2 and 3 set VISIBLE again because a recycled holder may
            // come from a row that hid them.
            if (userBeanList.size() == 1) {
                holder.rlUserTwo.setVisibility(View.INVISIBLE);
                holder.rlUserThree.setVisibility(View.INVISIBLE);
            } else if (userBeanList.size() == 2) {
                holder.rlUserTwo.setVisibility(View.VISIBLE);
                Glide.with(context).load(Uri.parse(userBeanList.get(1).user_pic)).
                        error(com.fendevel.R.drawable.qh_person_icon).
                        placeholder(com.fendevel.R.drawable.qh_person_icon).
                        into(holder.ivUserTwo);
                holder.tvNameTwo.setText(userBeanList.get(1).name);
                // Each visible slot gets its own user as its tag, so a recycled holder does not
                // open the previous row's user.
                holder.rlUserTwo.setTag(userBeanList.get(1));

                holder.rlUserThree.setVisibility(View.INVISIBLE);
            } else if (userBeanList.size() == 3) {
                holder.rlUserTwo.setVisibility(View.VISIBLE);
                holder.rlUserTwo.setTag(userBeanList.get(1));
                Glide.with(context).load(Uri.parse(userBeanList.get(1).user_pic)).
                        error(com.fendevel.R.drawable.qh_person_icon).
                        placeholder(com.fendevel.R.drawable.qh_person_icon).
                        into(holder.ivUserTwo);
                holder.tvNameTwo.setText(userBeanList.get(1).name);

                holder.rlUserThree.setVisibility(View.VISIBLE);
                holder.rlUserThree.setTag(userBeanList.get(2));
                Glide.with(context).load(Uri.parse(userBeanList.get(2).user_pic)).
                        error(com.fendevel.R.drawable.qh_person_icon).
                        placeholder(com.fendevel.R.drawable.qh_person_icon).
                        into(holder.ivUserThree);
                holder.tvNameThree.setText(userBeanList.get(2).name);
            }
        }

        @Override
        public int getItemCount() {
            // One item per chunk of up to three users, not one item per user.
            return selectEntities.size();
        }
    }

    /**
     * Static, so it reaches neither the activity's fields nor its context; it keeps the context
     * passed in for starting activities.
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
            // Must run before the setOnClickListener calls below, since these fields are null
            // until binding fills them.
            ButterKnife.bind(this, itemView);
            this.context = context;
            rlUserOne.setOnClickListener(this);
            rlUserTwo.setOnClickListener(this);
            rlUserThree.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The user that onBindViewHolder stored on the tapped slot.
            ConstructionLogListBean.UserBean userBean = (ConstructionLogListBean.UserBean) v.getTag();

            // Read from preferences, because this static holder cannot reach the activity's
            // project_group_id field; an absent value becomes the empty string.
            String project_group_id = SpUtils.getInstance(context).
                    getString("project_group_id", "");

            // All three slots open the same screen; only the tagged user differs.
            switch (v.getId()) {
                case R.id.rl_user_one:
                case R.id.rl_user_two:
                case R.id.rl_user_three:
                    Intent intent = new Intent(context, OtherCstLogListActivity.class);
                    intent.putExtra("user_id", userBean.user_id);
                    intent.putExtra("name", userBean.name);
                    intent.putExtra("project_group_id", project_group_id);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
