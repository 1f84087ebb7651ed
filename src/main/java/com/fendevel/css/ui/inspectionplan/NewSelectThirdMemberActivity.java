/*
 * Lets the user pick members from a list of third-party persons and create a named group with
 * them. onCreate reads the stored token and calls getData, which GETs the list from
 * getPatrolThirdUsers, parses it from the response's msg field into memberList and attaches a
 * MemberAdapter. Row taps toggle each bean's isCheck flag. The finish button gathers checked
 * user_id values into persons and opens a name dialog; confirming calls newGroup, which POSTs the
 * name and ids. A successful POST sets result code 1 and finishes the activity.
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
import com.fendevel.css.qhjbean.ThirdPersonListBean;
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

public class NewSelectThirdMemberActivity extends BaseActivity {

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
     * getData replaces this list wholesale when users come back. Rows, click positions and the
     * adapter all index the same list.
     */
    private List<ThirdPersonListBean.ThirdPersonBean> memberList = new ArrayList<>();
    /**
     * Refilled on each finish click and consumed by newGroup, so it holds the ids checked at the
     * last press of finish.
     */
    private List<Integer> persons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_new_select_member, R.id.rl_top, R.id.list_view);
        ButterKnife.bind(this);
        // May be null if no token was saved; both requests send it as the Authorization header.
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
                // Only the tapped row's image is changed, with no adapter refresh. getView rereads
                // isCheck, so recycled rows still match their beans.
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
                // Cleared first so pressing finish again does not add ids twice.
                persons.clear();
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).isCheck) {
                        // user_id must parse as a decimal int, or NumberFormatException escapes
                        // this handler.
                        persons.add(Integer.parseInt(memberList.get(i).user_id));
                    }
                }
                // An empty selection only shows a toast asking for members; the dialog is not
                // opened.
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
        dialog.show();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog width is set after show to the screen width minus 60 dp, converted by
        // Util.dip2px.
        params.width = screenWidth - Util.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);
        Window window = dialog.getWindow();
        // Content is set again from the layout, so the fields are found through window below.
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
                // The trimmed text is checked and sent, so a blank or all-space name keeps the
                // dialog open with a toast.
                if (TextUtils.isEmpty(edt_name.getText().toString().trim())) {
                    ToastUtils.shortgmsg(context, "请输入小组名称");
                }else {
                    newGroup(edt_name.getText().toString().trim());
                    // The name dialog closes once the request starts; newGroup shows its own
                    // progress dialog.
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
        // The list is sent in ArrayList.toString form; for ids 5, 7 and 9 the value is "[5, 7,
        // 9]".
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
                    // Matches errcode as the string "200"; getString also turns a numeric 200 into
                    // that string.
                    if ("200".equals(str)) {
                        ToastUtils.shortgmsg(NewSelectThirdMemberActivity.this, "新建成功!");
                        // Result code 1 with the launching intent signals the caller that a group
                        // was created.
                        setResult(1, getIntent());
                        finish();
                    } else {
                        // For other codes, the server's msg is shown as is.
                        ToastUtils.shortgmsg(NewSelectThirdMemberActivity.this, "" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply does not say whether the group was created, so the toast
                    // asks for a refresh to confirm.
                    ToastUtils.shortgmsg(NewSelectThirdMemberActivity.this, "提交结果未知,请刷新确认!");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "" + s);
                dialog.dismiss();
                ToastUtils.shortgmsg(NewSelectThirdMemberActivity.this, "请检查网络状态!");
            }
        });


    }

    private void getData() {
        String url = ConstantUtils.getPatrolThirdUsers;
        RequestParams params = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();
        params.addHeader("Authorization", token);
        // Paired with loadSuccess or loadNonet in the callbacks; onReloadClick starts it again
        // after a failure.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "" + responseInfo.result);
                loadSuccess();
                try {
                    // A missing errcode or msg throws JSONException, which shows the reload view
                    // after loading has already ended.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(str)) {
                        // After a 200 reply, msg holds the person list as a JSON string, parsed
                        // again into ThirdPersonListBean.
                        ThirdPersonListBean thirdPersonListBean = JsonUtils.ToGson(msg, ThirdPersonListBean.class);
                        // No users hides finish. The adapter is still set below on the existing
                        // memberList, which is empty unless a prior load filled it.
                        if (thirdPersonListBean.users==null ||thirdPersonListBean.users.size()<=0){
                            tvFinish.setVisibility(View.GONE);
                            ToastUtils.shortgmsg(NewSelectThirdMemberActivity.this, "未找到相关人员!");
                        }else {
                            for (int i = 0; i < thirdPersonListBean.users.size(); i++) {
                                // Every flag is cleared so each load starts with nothing checked.
                                thirdPersonListBean.users.get(i).isCheck = false;
                            }
                            tvFinish.setVisibility(View.VISIBLE);
                            memberList = thirdPersonListBean.users;
                        }
                        // A fresh adapter on each 200 reply; it reads memberList itself.
                        MemberAdapter memberAdapter = new MemberAdapter();
                        listView.setAdapter(memberAdapter);
                    }else {
                        // Any non-200 errcode hides finish and shows the reload state through
                        // loadNonet.
                        tvFinish.setVisibility(View.GONE);
                        loadNonet();
                        ToastUtils.shortgmsg(NewSelectThirdMemberActivity.this, "未找到相关人员!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvFinish.setVisibility(View.GONE);
                    loadNonet();
                    // Unlike the network-failure branch, a parse failure reports that the data
                    // failed to load.
                    ToastUtils.shortgmsg(NewSelectThirdMemberActivity.this, "数据加载失败!");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "" + s);
                // On network failure, finish stays hidden until a reload fetches users.
                loadNonet();
                tvFinish.setVisibility(View.GONE);
                ToastUtils.shortgmsg(NewSelectThirdMemberActivity.this, "请检查网络状态!");
            }
        });
    }

    @Override
    public void onReloadClick() {
        // BaseActivity reload hook; rerunning getData replaces memberList and drops all checks
        // when users come back.
        super.onReloadClick();
        getData();
    }
    /**
     * The inner class reads memberList at call time, so it follows the list getData last assigned.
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
            // Each row reports id 0; the item click handler uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder tag caches the row's views. Rows show the bean's name field, and the
            // check image is set both ways because recycled views keep the previous visibility.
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
            holder.tv_name.setText(memberList.get(position).name);
            if (memberList.get(position).isCheck) {
                holder.iv_is_check.setVisibility(View.VISIBLE);
            }else {
                holder.iv_is_check.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Static, so it keeps no activity reference; it only caches one row's two child views.
     */
    static class ViewHolder {
        private TextView tv_name;
        private ImageView iv_is_check;
    }
}
