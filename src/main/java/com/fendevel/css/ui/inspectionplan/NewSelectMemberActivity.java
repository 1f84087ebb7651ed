/*
 * Lets the user pick members from a fetched user list and create a named group with them. onCreate
 * reads the stored token and calls getData, which GETs the list, parses it from the response's msg
 * field into memberList and attaches a MemberAdapter. Row taps flip each bean's isCheck flag. The
 * finish button collects the ids of checked beans into persons and opens a name dialog, whose
 * confirm button calls newGroup to POST the name and persons. A successful POST sets result code 1
 * and closes the activity.
 */
package com.fendevel.css.ui.inspectionplan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.fendevel.css.qhjbean.InspectionMemberListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSelectMemberActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.list_view)
    ListView listView;
    private String token;
    /**
     * getData replaces this list wholesale on a non-empty response. The adapter and the click
     * handlers all index it by position, so rows and beans share indices.
     */
    private List<InspectionMemberListBean.InspectionMemberBean> memberList = new ArrayList<>();
    /**
     * Rebuilt from memberList on every finish click and read later by newGroup, so the ids sent
     * are those checked when finish was last pressed.
     */
    private List<Integer> persons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_new_select_member, R.id.rl_top, R.id.list_view);
        ButterKnife.bind(this);
        // Null when no token is stored; it is sent as the Authorization header of both requests.
        token = SpUtils.getInstance(context).get("token", null);
        setListener();
        getData();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's image is updated directly instead of refreshing the adapter.
                // getView reads isCheck again, so a row recycled for another position still shows
                // that bean's own state.
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_is_check);
                if (memberList.get(position).isCheck) {
                    memberList.get(position).isCheck = false;
                    imageView.setVisibility(View.GONE);
                }else {
                    memberList.get(position).isCheck = true;
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back :
                finish();
                break;
            case R.id.tv_finish :
                // Cleared first so repeated presses of finish do not accumulate ids from earlier
                // presses.
                persons.clear();
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).isCheck) {
                        // user_id is a string that must parse as a decimal int; otherwise parseInt
                        // throws NumberFormatException out of this click handler.
                        persons.add(Integer.parseInt(memberList.get(i).user_id));
                    }
                }
                // With nothing checked, a toast asks the user to choose members and no dialog
                // opens.
                if (persons == null || persons.size() <= 0) {
                    ToastUtils.shortgmsg(this, "请选择小组成员");
                }else {
                    showTitle();
                }

        }
    }

    private void showTitle() {
        View view = View.inflate(context, R.layout.qhj_dialog_add_group, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        // The width is applied after show: the screen width less 60 dp, as converted by
        // Util.dip2px.
        dialog.show();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = screenWidth - Util.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);
        Window window = dialog.getWindow();
        // The window content is set to a fresh copy of the layout, so the lookups below go through
        // window.
        window.setContentView(R.layout.qhj_dialog_add_group);
        final EditText edt_name = (EditText) window.findViewById(R.id.edt_name);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        TextView tv_new = (TextView) window.findViewById(R.id.tv_new);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before both the empty check and the request, so a name of
                // only spaces is rejected and the dialog stays open.
                if (TextUtils.isEmpty(edt_name.getText().toString().trim())) {
                    ToastUtils.shortgmsg(context, "请输入小组名称");
                }else {
                    newGroup(edt_name.getText().toString().trim());
                    // The name dialog closes as soon as the request starts; newGroup shows its own
                    // progress dialog until the callback runs.
                    dialog.dismiss();
                }
            }
        });
    }

    private void newGroup(String name) {
        String url = ConstantUtils.addPatrolPlanGroup;
        RequestParams params = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();
        params.addHeader("Authorization", token);
        params.addBodyParameter("group_name", name);
        // ArrayList.toString formats the ids as a bracketed, comma-separated list: ids 12 and 34
        // are sent as "[12, 34]".
        params.addBodyParameter("persons", persons.toString());
        final Dialog dialog = Util.createProgressDialog(context, "正在提交");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "" + responseInfo.result);
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as a string. A JSON number 200 also matches, because
                    // getString converts it to "200".
                    if ("200".equals(str)) {
                        ToastUtils.shortgmsg(NewSelectMemberActivity.this, "新建成功!");
                        // Returns result code 1 with the launching intent so the caller can tell
                        // that a group was created.
                        setResult(1, getIntent());
                        finish();
                    } else {
                        // Any other errcode shows the server's msg text as the toast.
                        ToastUtils.shortgmsg(NewSelectMemberActivity.this, "" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not the expected JSON leaves it unknown whether the group
                    // was created. The toast therefore asks the user to refresh and check rather
                    // than reporting failure.
                    ToastUtils.shortgmsg(NewSelectMemberActivity.this, "提交结果未知,请刷新确认!");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "" + s);
                dialog.dismiss();
                ToastUtils.shortgmsg(NewSelectMemberActivity.this, "请检查网络状态!");
            }
        });


    }

    private void getData() {
        String url = ConstantUtils.getPatrolPlanDepartmentUsers;
        RequestParams params = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();
        params.addHeader("Authorization", token);
        // loadStart is followed by loadSuccess or loadNonet in the callbacks below; after
        // loadNonet, onReloadClick calls getData again.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "" + responseInfo.result);
                loadSuccess();
                try {
                    // A missing errcode or msg key throws and is handled like a network failure.
                    // The loading state has already ended by then.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(str)) {
                        // On success, msg holds the member list as a JSON string, which is parsed
                        // a second time into the bean.
                        InspectionMemberListBean inspectionMemberListBean = JsonUtils.ToGson(msg, InspectionMemberListBean.class);
                        // With no users, the finish button is hidden. The adapter below is still
                        // set on the current memberList, which is empty unless an earlier load
                        // filled it.
                        if (inspectionMemberListBean.users==null ||inspectionMemberListBean.users.size()<=0){
                            tvFinish.setVisibility(View.GONE);
                            ToastUtils.shortgmsg(NewSelectMemberActivity.this, "未找到相关人员!");
                        }else {
                            for (int i = 0; i < inspectionMemberListBean.users.size(); i++) {
                                // Every flag is reset so no member starts checked, whatever the
                                // parsed JSON held.
                                inspectionMemberListBean.users.get(i).isCheck = false;
                            }
                            tvFinish.setVisibility(View.VISIBLE);
                            memberList = inspectionMemberListBean.users;
                        }
                        // A new adapter is created for every 200 reply; it reads memberList
                        // directly, so nothing is passed in.
                        MemberAdapter memberAdapter = new MemberAdapter();
                        listView.setAdapter(memberAdapter);
                    }else {
                        // A non-200 errcode hides finish and calls loadNonet, as a network failure
                        // does.
                        tvFinish.setVisibility(View.GONE);
                        loadNonet();
                        ToastUtils.shortgmsg(NewSelectMemberActivity.this, "未找到相关人员!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                    tvFinish.setVisibility(View.GONE);
                    ToastUtils.shortgmsg(NewSelectMemberActivity.this, "请检查网络状态!");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "" + s);
                // On network failure, finish is hidden, so no group can be submitted until a
                // reload succeeds.
                loadNonet();
                tvFinish.setVisibility(View.GONE);
                ToastUtils.shortgmsg(NewSelectMemberActivity.this, "请检查网络状态!");
            }
        });
    }

    @Override
    public void onReloadClick() {
        // Override of the BaseActivity reload hook. It reruns the whole fetch, which replaces
        // memberList and clears all checks when users come back.
        super.onReloadClick();
        getData();
    }
    /**
     * As an inner class, it reads the activity's current memberList on each call, so count and
     * rows follow whatever list getData last assigned.
     */
    private class MemberAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click handler works by position and ignores the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView through a ViewHolder tag to avoid findViewById on recycled rows.
            // The check image is set in both branches because a recycled view keeps the previous
            // row's visibility.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_item_inspection_member, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_is_check = (ImageView) convertView.findViewById(R.id.iv_is_check);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(memberList.get(position).user_name);
            if (memberList.get(position).isCheck) {
                holder.iv_is_check.setVisibility(View.VISIBLE);
            }else {
                holder.iv_is_check.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Static, so holders keep no reference to the activity; each caches a row's name text and
     * check image.
     */
    static class ViewHolder {
        private TextView tv_name;
        private ImageView iv_is_check;
    }
}
