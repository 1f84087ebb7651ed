/*
 * Lets the user tick several project groups for a unit and returns them to the caller. If the
 * intent carries a non-empty "projectList", that list and its isCheck flags are shown without a
 * request; otherwise groups are fetched from findProjectGroup by unit_id. Tapping a row toggles
 * isCheck on the list entry. The finish button returns the whole list with result code 2, and only
 * when at least one entry is ticked. The back button closes without setting a result.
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
import com.fendevel.css.qhjbean.RegisterProjectBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.UtilLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProjectActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private ListView list_view;
    private TextView tv_finish;

    private String unit_id;
    private List<RegisterProjectBean.ProjectBean> projectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_change_project, R.id.rl_top, R.id.list_view);

        fetchIntent();
        bindViews();
        setListener();

        // fetchIntent replaces the initial empty list, and it may leave null when the extra is
        // missing. Hence the null check before falling back to a request.
        if (projectList != null && projectList.size() > 0) {
            ProjectAdapter projectAdapter = new ProjectAdapter();
            list_view.setAdapter(projectAdapter);
        } else {
            getData();
        }
    }

    private void fetchIntent() {
        unit_id = getIntent().getStringExtra("unit_id");
        // Unchecked cast of the serialized extra. Entries keep whatever isCheck values the caller
        // sent.
        projectList = (List<RegisterProjectBean.ProjectBean>) getIntent().getSerializableExtra("projectList");
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        list_view = (ListView) findViewById(R.id.list_view);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        tv_finish.setOnClickListener(this);

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's icon is updated in place instead of through the adapter.
                // getView redraws the same drawable from isCheck whenever rows are rebuilt, so
                // both stay consistent.
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_is_check);
                if (projectList.get(position).isCheck) {
                    projectList.get(position).isCheck = false;
                    imageView.setBackgroundResource(R.drawable.qh_project_no_select);
                } else {
                    projectList.get(position).isCheck = true;
                    imageView.setBackgroundResource(R.drawable.qh_project_is_select);
                }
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
                boolean isCheck = false;
                // Stops at the first ticked entry; a single ticked entry is enough to allow
                // finishing.
                for (int i = 0; i < projectList.size(); i++) {
                    if (projectList.get(i).isCheck) {
                        isCheck = true;
                        break;
                    }
                }

                if (isCheck) {
                    Bundle bundle = new Bundle();
                    // Unticked entries are included too, so each entry's isCheck carries the
                    // user's choice back to the caller.
                    bundle.putSerializable("projectList", (Serializable) projectList);
                    getIntent().putExtras(bundle);
                    setResult(2, getIntent());
                    finish();
                } else {
                    ToastUtils.shortgmsg(this, "请选择项目");
                }
                break;
        }
    }

    static class ViewHolder {
        public TextView tv_name;
        public ImageView iv_is_check;
    }

    private class ProjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return projectList.size();
        }

        @Override
        public Object getItem(int position) {
            return projectList.get(position);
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
                convertView = View.inflate(context, R.layout.qhj_item_register_project, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_is_check = (ImageView) convertView.findViewById(R.id.iv_is_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(projectList.get(position).name);

            // Both branches set the drawable, because a recycled row would otherwise keep the
            // previous row's icon.
            if (projectList.get(position).isCheck) {
                holder.iv_is_check.setBackgroundResource(R.drawable.qh_project_is_select);
            } else {
                holder.iv_is_check.setBackgroundResource(R.drawable.qh_project_no_select);
            }
            return convertView;
        }
    }

    private void getData() {
        String url = ConstantUtils.findProjectGroup;
        RequestParams params = new RequestParams();
        // unit_id from the intent is the only query parameter.
        params.addQueryStringParameter("unit_id", unit_id);

        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "" + responseInfo.result);
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        RegisterProjectBean registerProjectBean = JsonUtils.ToGson(msg, RegisterProjectBean.class);
                        if (registerProjectBean.projectGroupLists != null && registerProjectBean.projectGroupLists.size() > 0) {
                            // Freshly fetched groups all start unticked, whatever the server
                            // sends.
                            for (int i = 0; i < registerProjectBean.projectGroupLists.size(); i++) {
                                registerProjectBean.projectGroupLists.get(i).isCheck = false;
                            }
                            // The finish button is shown only when there are groups to choose
                            // from. Every failure or empty branch hides it.
                            tv_finish.setVisibility(View.VISIBLE);
                            projectList = registerProjectBean.projectGroupLists;
                            ProjectAdapter projectAdapter = new ProjectAdapter();
                            list_view.setAdapter(projectAdapter);
                        } else {
                            tv_finish.setVisibility(View.GONE);
                            ToastUtils.shortgmsg(ChangeProjectActivity.this, "未找到相关项目!");
                        }
                    } else {
                        tv_finish.setVisibility(View.GONE);
                        ToastUtils.shortgmsg(ChangeProjectActivity.this, "未找到相关项目!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_finish.setVisibility(View.GONE);
                    ToastUtils.shortgmsg(ChangeProjectActivity.this, "未找到相关项目!");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "" + s);
                // Only a network failure switches to the reload state. A parse failure stays in
                // the success state and shows a toast instead.
                loadNonet();
                tv_finish.setVisibility(View.GONE);
                ToastUtils.shortgmsg(ChangeProjectActivity.this, "请检查网络状态!");
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }
}
