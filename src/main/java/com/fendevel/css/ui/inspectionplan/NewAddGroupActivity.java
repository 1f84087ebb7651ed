/*
 * Shows the server's inspection plan groups as a tickable list with an "add group" row at the end,
 * and returns the ticked groups to the caller. onCreate reads the preselected groups and the
 * stored unit type, wires the list, then calls getData. getData fetches the groups; on success
 * setData rebuilds mList, ticks groups whose id matches an entry in list, and installs a fresh
 * adapter. Tapping a group flips the check flag on its bean. Tapping the add row opens a
 * member-selection screen, and when that returns, the current ticks are saved into list before
 * reloading. Finish sends the ticked groups back under "groupList" with result code 2.
 */
package com.fendevel.css.ui.inspectionplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.qhjbean.InspectionGroupListBean;
import com.fendevel.css.qhjbean.SelectEntity;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddGroupActivity extends BaseActivity {
    /**
     * Row-type codes stored in each SelectEntity. The click handler and getItemViewType branch on
     * the same values.
     */
    private final static int GROUP= 0;
    private final static int ADD_GROUP= 1;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.activity_new_add_group)
    LinearLayout activityNewAddGroup;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    /**
     * Rows in display order: one GROUP entry per fetched group, then a single ADD_GROUP entry
     * whose object is never set. Stays null until the first successful response.
     */
    private List<SelectEntity> mList;
    private InspectionGroupListBean inspectionGroupListBean;
    /**
     * Groups that should appear ticked. It is replaced by the intent extra and later by the ticked
     * set. It may become null when the extra is absent, which setData tolerates.
     */
    private List<InspectionGroupListBean.GroupBean> list = new ArrayList<>();
    private String unitType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_new_add_group, R.id.rl_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        fetchIntent();
        setListener();
        getData();
    }

    /**
     * 获取Intent
     */
    private void fetchIntent() {
        // getSerializableExtra returns null when the caller passed no "groupList", leaving nothing
        // preselected.
        list = (List<InspectionGroupListBean.GroupBean>) getIntent().getSerializableExtra("groupList");
        // With the empty-string default, neither branch of the add-row click matches, so tapping
        // it does nothing.
        unitType = SpUtils.getInstance(this).getString("unit_type","");
    }

    private void setListener() {
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        superRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Tick state lives on the GroupBean itself, so a row rebound after
                        // scrolling shows the same state.
                        switch (mList.get(position).getType()) {
                            case GROUP:
                                // Updates the tapped view directly instead of notifying the
                                // adapter. onBindViewHolder reads the same check flag, so both
                                // paths agree.
                                ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);
                                InspectionGroupListBean.GroupBean groupBean = (InspectionGroupListBean.GroupBean) mList.get(position).getObject();
                                if (groupBean.check) {
                                    groupBean.check = false;
                                    ivCheck.setVisibility(View.GONE);
                                } else {
                                    groupBean.check = true;
                                    ivCheck.setVisibility(View.VISIBLE);
                                }
                                break;
                            case ADD_GROUP://新建小组

                                // The stored unit_type value picks which selection screen opens;
                                // any other value opens none. Both launches use request code 1,
                                // which onActivityResult matches.
                                if("19".equals(unitType)) {
                                    Intent intent = new Intent(context, NewSelectMemberActivity.class);
                                    startActivityForResult(intent, 1);
                                }else if("18".equals(unitType)){
                                    Intent intent = new Intent(context, NewSelectThirdMemberActivity.class);
                                    startActivityForResult(intent, 1);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
        rlBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 answered with result code 1 triggers a reload; any other result, such as
        // a cancel, leaves the list untouched.
        if(requestCode==1&&resultCode==1){
            // The reload rebuilds every check flag from list, so the current ticks are copied
            // into list first.
            if (mList != null) {
                list = new ArrayList<>();
                for (SelectEntity entity : mList) {
                    // Collects ticked beans by reference. setData matches by patrol_plan_group_id,
                    // so the freshly fetched beans with the same ids get ticked again. Example: A
                    // and C ticked, reload returns A, B, C, D → A and C ticked, the new D
                    // unticked.
                    if (entity.getType() == GROUP && ((InspectionGroupListBean.GroupBean) entity.getObject()).check) {
                        list.add((InspectionGroupListBean.GroupBean) entity.getObject());
                    }
                }
            }
            getData();
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_finish:
                //添加小组,以intent的形式传回去
                list = new ArrayList<>();
                // The mList null check means pressing finish before any data loaded yields an
                // empty list and the toast.
                for (int i = 0; mList != null && i < mList.size(); i++) {
                    // 0 is the GROUP type, so the add row is skipped.
                    if (mList.get(i).getType() == 0) {
                        InspectionGroupListBean.GroupBean groupBean = (InspectionGroupListBean.GroupBean) mList.get(i).getObject();
                        if (groupBean.check) {
                            list.add(groupBean);
                        }
                    }
                }
                if (list.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("groupList", (Serializable) list);
                    // The launching intent is reused as the result, so any extras the caller put
                    // in it travel back alongside "groupList".
                    getIntent().putExtras(bundle);
                    setResult(2, getIntent());
                    finish();
                } else {
                    ToastUtils.shortgmsg(this, "请选择小组！");
                }
                break;
        }


    }

    private void getData() {
        // The stored token, or null if none was saved, becomes the Authorization header.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getPatrolPlanGroups;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // Paired with loadSuccess or loadNonet in the callbacks below.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TAG", s.toString() + "");
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.e("tag", responseInfo.result.toString());
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // The body is an envelope. msg holds the JSON for InspectionGroupListBean when
                    // errcode is "200". A missing key throws JSONException and lands in the catch.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        inspectionGroupListBean = JsonUtils.ToGson(msg, InspectionGroupListBean.class);
                        // Both branches call setData so the add row always appears; only the empty
                        // case also shows a toast.
                        if (inspectionGroupListBean.groups != null && inspectionGroupListBean.groups.size() > 0) {
                            setData();
                        } else {
                            setData();
                            ToastUtils.shortgmsg(context, "暂无小组，请创建！");
                        }
                    } else {
                        // On a non-200 code, mList and the adapter keep their previous contents.
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    // A malformed body is handled like a network failure.
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    loadNonet();
                }
            }
        });
    }

    private void setData() {
        mList = new ArrayList<>();
        // First clears every flag, then ticks matches, so only ids present in list end up ticked,
        // whatever the server sent.
        if (inspectionGroupListBean.groups != null && inspectionGroupListBean.groups.size() > 0) {
            for (int i = 0; i < inspectionGroupListBean.groups.size(); i++) {
                inspectionGroupListBean.groups.get(i).check = false;
            }
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j < inspectionGroupListBean.groups.size(); j++) {
                        // Nested scan, list size × groups size comparisons; the break stops after
                        // the first group with the same id. Each entry in list needs a non-null
                        // patrol_plan_group_id, or equals throws.
                        if (list.get(i).patrol_plan_group_id.equals(inspectionGroupListBean.groups.get(j).patrol_plan_group_id)) {
                            inspectionGroupListBean.groups.get(j).check = true;
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < inspectionGroupListBean.groups.size(); i++) {
                SelectEntity selectEntity = new SelectEntity();
                selectEntity.setObject(inspectionGroupListBean.groups.get(i));
                selectEntity.setType(GROUP);
                mList.add(selectEntity);

            }
        }
        // The add row is appended even when there are no groups, so the list is never empty and it
        // is always the last position.
        SelectEntity selectEntity = new SelectEntity();
        selectEntity.setType(ADD_GROUP);
        mList.add(selectEntity);
        // A new adapter is set on every load rather than notifying the old one, so scroll position
        // is not kept.
        InspectionGroupAdapter inspectionGroupAdapter = new InspectionGroupAdapter();
        superRecyclerView.setAdapter(inspectionGroupAdapter);
    }

    class InspectionGroupAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // The row's SelectEntity type picks the holder and layout in onCreateViewHolder.
            return mList.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType) {
                case GROUP:
                    // Inflating with a null parent ignores the layout params declared on the
                    // item's root view.
                    view = LayoutInflater.from(context).inflate(R.layout.item_patrol_group, null);
                    holder = new GroupViewHolder(view);
                    break;
                case ADD_GROUP:
                    view = LayoutInflater.from(context).inflate(R.layout.item_patrol_add_group, null);
                    holder = new AddGroupViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Object object = mList.get(position).getObject();
            switch (getItemViewType(position)) {
                case GROUP:
                    // Binds only when holder and object match the GROUP type; a mismatch leaves
                    // the view as inflated.
                    if (holder instanceof GroupViewHolder && object != null && object instanceof InspectionGroupListBean.GroupBean) {
                        InspectionGroupListBean.GroupBean groupBean = (InspectionGroupListBean.GroupBean) object;
                        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                        groupViewHolder.tv_group_name.setText(groupBean.group_name);
                        groupViewHolder.tv_name.setText(groupBean.user_names);
                        if (groupBean.check) {
                            groupViewHolder.iv_check.setVisibility(View.VISIBLE);
                        } else {
                            groupViewHolder.iv_check.setVisibility(View.GONE);
                        }
                    }
                    break;
                case ADD_GROUP:
                    if (holder instanceof AddGroupViewHolder && object != null) {
                        AddGroupViewHolder addGroupViewHolder = (AddGroupViewHolder) holder;

                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * View references looked up once per inflated group row so binding avoids repeated
     * findViewById calls.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_time;
        public ImageView iv_check;
        public TextView tv_group_name;

        public GroupViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
            tv_group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
        }
    }

    /**
     * The add row's layout is static, so its holder keeps no view references.
     */
    static class AddGroupViewHolder extends RecyclerView.ViewHolder {
        public AddGroupViewHolder(View itemView) {
            super(itemView);

        }
    }
}
