/*
 * Lets the user pick companies from a server list grouped by type and hands the picks back to the
 * caller. getData fetches the groups with the stored token, keeps them in typeCompanyListBean and
 * shares the same list as unitTypes with the adapter and both click listeners. Tapping a group
 * expands or collapses it and tapping a company ticks or unticks it, each by flipping an isCheck
 * flag that the adapter reads when it draws rows. Finishing with a ticked company returns the
 * whole group list, ticks included, as result code 3; with none ticked a prompt is shown instead.
 */
package com.fendevel.css.ui.inform;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.fendevel.R;
import com.fendevel.css.qhjbean.TypeCompanyListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：添加公司
 */
public class AddTypeCompanyActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.elv_company)
    ExpandableListView elvCompany;

    /**
     * Parsed server response; stays null until a load with errcode 200 succeeds, which the finish
     * handler checks before scanning.
     */
    private TypeCompanyListBean typeCompanyListBean;
    /**
     * Starts empty and is then pointed at the parsed list, so the adapter, the listeners and the
     * finish handler all work on the same objects and their isCheck flags.
     */
    private List<TypeCompanyListBean.UnitTypeBean> unitTypes = new ArrayList<>();
    /**
     * Set when a ticked company is found; it decides whether the choose-a-company prompt is shown.
     */
    private boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_add_type_company, R.id.ll_top, R.id.elv_company);
        ButterKnife.bind(this);
        getData();
        setListener();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        // A group's own isCheck flag serves as its expanded state.
        elvCompany.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ImageView imageView = (ImageView) v.findViewById(R.id.iv_expand);
                if (unitTypes.get(groupPosition).isCheck) {
                    unitTypes.get(groupPosition).isCheck = false;
                    parent.collapseGroup(groupPosition);
                    imageView.setSelected(false);
                } else {
                    unitTypes.get(groupPosition).isCheck = true;
                    parent.expandGroup(groupPosition);
                    imageView.setSelected(true);
                }
                // Returning true consumes the tap, so the list does not toggle the group again on
                // top of the manual expand or collapse.
                return true;
            }
        });
        elvCompany.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tick is updated on the tapped row directly; getChildView draws it from the
                // same flag whenever rows are rebuilt or recycled.
                ImageView imageView = (ImageView) v.findViewById(R.id.iv_select);
                if (unitTypes.get(groupPosition).units.get(childPosition).isCheck) {
                    unitTypes.get(groupPosition).units.get(childPosition).isCheck = false;
                    imageView.setVisibility(View.GONE);
                } else {
                    unitTypes.get(groupPosition).units.get(childPosition).isCheck = true;
                    imageView.setVisibility(View.VISIBLE);
                }
                // Returning true marks the tap as handled.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_finish:
                // 数据未加载成功时没有可选公司
                if (typeCompanyListBean != null && typeCompanyListBean.unitTypes != null) {
                    for (int i = 0; i < typeCompanyListBean.unitTypes.size(); i++) {
                        int size = typeCompanyListBean.unitTypes.get(i).units.size();
                        for (int j = 0; j < size; j++) {
                            // A tick in any group is enough; the bundle carries the whole group
                            // list, not only ticked units, so the receiver tells the picked units
                            // apart by isCheck.
                            if (typeCompanyListBean.unitTypes.get(i).units.get(j).isCheck) {
                                Intent intent = getIntent();
                                flag=true;
                                Bundle bundle = new Bundle();
                                // The list travels as a single Serializable extra under the key
                                // units.
                                bundle.putSerializable("units", (Serializable) typeCompanyListBean.unitTypes);
                                intent.putExtras(bundle);
                                setResult(3, intent);
                                finish();
                                break;
                            }
                        }
                    }
                }
                // Reached with flag false when the data never loaded or no company is ticked.
                if (!flag) {
                    ToastUtils.shortgmsg(this, "请选择公司！");
                }
                break;
        }

    }

    /**
     * 分类公司
     */
    private void getData() {
        String url = ConstantUtils.getAnnUnits;
        // Token read from preferences for the Authorization header.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result);
                // The success state is shown before parsing; a JSON error replaces it with the
                // no-data state.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errCode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errCode.equals("200")) {
                        typeCompanyListBean = JsonUtils.ToGson(msg, TypeCompanyListBean.class);
                        // A missing or empty group list shows the no-data state and no adapter is
                        // attached.
                        if (typeCompanyListBean.unitTypes != null && typeCompanyListBean.unitTypes.size() > 0) {
                            unitTypes = typeCompanyListBean.unitTypes;
                            // The adapter is attached only here, after unitTypes points at the
                            // parsed groups.
                            AddCompanyAdapter addCompanyAdapter = new AddCompanyAdapter();
                            elvCompany.setAdapter(addCompanyAdapter);
                            //取消默认的图标
                            elvCompany.setGroupIndicator(null);
                            elvCompany.setDividerHeight(0);
                            // Every company starts unticked whatever the server sent, so only the
                            // user's taps count at finish; group flags keep their parsed values.
                            for (int i = 0; i < typeCompanyListBean.unitTypes.size(); i++) {
                                int size = typeCompanyListBean.unitTypes.get(i).units.size();
                                for (int j = 0; j < size; j++) {
                                    typeCompanyListBean.unitTypes.get(i).units.get(j).isCheck = false;
                                }
                            }
                        } else {
                            loadNoData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }
        });
    }

    /**
     * Reads unitTypes on every call, so it always draws the current flags of the shared list;
     * group and company rows use separate layouts but one holder class.
     */
    class AddCompanyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return unitTypes.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return unitTypes.get(groupPosition).units.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return unitTypes.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return unitTypes.get(groupPosition).units.get(childPosition);
        }

        /**
         * Ids are plain positions, which is why hasStableIds returns false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses convertView and its tagged holder when one is given; the arrow's selected state
         * follows the list's real expanded state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_company_type, null);
                holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
                holder.iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_type_name.setText(unitTypes.get(groupPosition).unit_type_name);
            holder.iv_expand.setSelected(isExpanded);
            return convertView;
        }

        /**
         * A recycled row still shows the previous company's tick, so visibility is set in both
         * branches from the current unit's isCheck.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_company_name, null);
                holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TypeCompanyListBean.UnitTypeBean.UnitBean unitBean = unitTypes.get(groupPosition).units.get(childPosition);
            holder.tv_company_name.setText(unitBean.name);
            if (unitBean.isCheck) {
                holder.iv_select.setVisibility(View.VISIBLE);
            } else {
                holder.iv_select.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            //控制组中的元素的子元素是否可以点击
            return true;
        }

        /**
         * Shared by both row types; each row fills only the two fields its own layout contains.
         */
        class ViewHolder {
            public TextView tv_type_name;
            public TextView tv_company_name;
            public ImageView iv_expand;
            public ImageView iv_select;
        }
    }
}
