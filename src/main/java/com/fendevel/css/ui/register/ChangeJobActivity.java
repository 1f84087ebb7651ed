/*
 * Lists the user types available for the unit type id passed in the intent, ticks the one passed
 * as "userType", and returns the tapped entry. fetchIntent must run before getData because the id
 * becomes part of the request path. BaseActivity's loadStart, loadSuccess and loadNonet calls mark
 * the request state, and onReloadClick retries. Tapping a row stores that UserTypeBean under
 * "userType" in the launching intent and finishes with result code 3.
 */
package com.fendevel.css.ui.register;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.qhjbean.RegisterJobBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeJobActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private ListView list_view;

    private String unit_type_id;
    private RegisterJobBean.UserTypeBean userTypeBean;

    private List<RegisterJobBean.UserTypeBean> userTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_change_job, R.id.rl_top, R.id.list_view);

        fetchIntent();
        bindViews();
        setListener();
        getData();
    }

    private void fetchIntent() {
        // Appended as a path segment in getData. If the extra is absent, string concatenation
        // makes the path end in "null".
        unit_type_id = getIntent().getStringExtra("unit_type_id");
        // Null when the caller has no current choice, and then no row is ticked.
        userTypeBean = (RegisterJobBean.UserTypeBean) getIntent().getSerializableExtra("userType");
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        list_view = (ListView) findViewById(R.id.list_view);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The plain ListView has no offset, so position indexes userTypes directly.
                bundle.putSerializable("userType", userTypes.get(position));
                getIntent().putExtras(bundle);
                setResult(3, getIntent());
                finish();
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
        }
    }

    static class ViewHolder {
        public TextView tv_name;
        public ImageView iv_is_check;
    }

    private class JobAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return userTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_item_register_job, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_is_check = (ImageView) convertView.findViewById(R.id.iv_is_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(userTypes.get(position).name);

            // The tick icon follows the isCheck flag set in getData. Both branches are needed
            // because recycled rows keep their earlier visibility.
            if (userTypes.get(position).isCheck) {
                holder.iv_is_check.setVisibility(View.VISIBLE);
            } else {
                holder.iv_is_check.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private void getData() {
        String url = ConstantUtils.getUserTypes + "/" + unit_type_id;
        RequestParams params = new RequestParams();

        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "" + responseInfo.result);
                // loadSuccess runs before parsing. An error code or empty list therefore leaves
                // the success state and only shows a toast, while a JSON parse failure switches to
                // loadNonet.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        RegisterJobBean registerJobBean = JsonUtils.ToGson(msg, RegisterJobBean.class);
                        if (registerJobBean.userTypes != null && registerJobBean.userTypes.size() > 0) {
                            for (int i = 0; i < registerJobBean.userTypes.size(); i++) {
                                // Every entry's flag is set explicitly, so only an entry whose
                                // user_type_id equals the passed one is ticked. For example,
                                // passed id "5" ticks only the item with id "5".
                                if (userTypeBean != null && registerJobBean.userTypes.get(i).user_type_id.equals(userTypeBean.user_type_id)) {
                                    registerJobBean.userTypes.get(i).isCheck = true;
                                } else {
                                    registerJobBean.userTypes.get(i).isCheck = false;
                                }
                            }
                            // The list is replaced and a fresh adapter is attached, so the adapter
                            // reads the new entries.
                            userTypes = registerJobBean.userTypes;
                            JobAdapter jobAdapter = new JobAdapter();
                            list_view.setAdapter(jobAdapter);
                        } else {
                            ToastUtils.shortgmsg(ChangeJobActivity.this, "未找到相关项目职务!");
                        }
                    } else {
                        ToastUtils.shortgmsg(ChangeJobActivity.this, "未找到相关职务!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "" + s);
                loadNonet();
                ToastUtils.shortgmsg(ChangeJobActivity.this, "请检查网络状态!");
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }
}
