/*
 * Lets the user mark one or more projects in a list and hands the list back to the screen that
 * started it. onCreate reads a "projectList" extra; if it holds items they are shown at once,
 * otherwise getData loads project groups from the server into projectList. Tapping a row flips
 * that bean's isCheck flag and swaps its icon. The finish button returns the whole list, checked
 * and unchecked items alike, with result code 2 once at least one item is checked. The adapter,
 * the row listener and the finish handler all read the same projectList field.
 */
package com.fendevel.css.ui.projectfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.UtilLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目选择界面
 */
public class AddProjectActivity extends BaseActivity {

    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.list_view)
    ListView listView; //列表数据
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.activity_change_project)
    LinearLayout activityChangeProject;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    //数据源
    private List<ProjectListBean.ProjectBean> projectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_add_project,R.id.ll_top,R.id.list_view);
        // The @BindView fields are filled here, so setListener and any adapter setup must run
        // after this call.
        ButterKnife.bind(this);
        fetchIntent();  //获取数据
        setListener(); //监听

        // fetchIntent may have replaced the empty default list with null when the caller sent no
        // extra, which is why null is checked before size; a null or empty list falls through to
        // the server request.
        if(projectList != null && projectList.size() > 0){
            ProjectAdapter projectAdapter = new ProjectAdapter();
            listView.setAdapter(projectAdapter);
        }else {
            getData();
        }
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        // Unchecked cast; getSerializableExtra yields null when the "projectList" key is absent,
        // and that null overwrites the field's initial empty ArrayList.
        projectList = (List<ProjectListBean.ProjectBean>) intent.getSerializableExtra("projectList");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The icon in the tapped row is updated in place instead of refreshing the
                // adapter; getView reads the same isCheck flag, so a recycled row redraws with the
                // state set here.
                ImageView iv_is_check = (ImageView) view.findViewById(R.id.iv_is_check);
                //原有的选中取消，否则选中
                if (projectList.get(position).isCheck){
                    projectList.get(position).isCheck = false;
                    iv_is_check.setBackgroundResource(R.drawable.qh_project_no_select);
                }else {
                    projectList.get(position).isCheck = true;
                    iv_is_check.setBackgroundResource(R.drawable.qh_project_is_select);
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
                // The loop stops at the first checked item but returns every item, so the receiver
                // must filter on isCheck; e.g. with three items and only the second checked, it
                // exits at i = 1 and sends all three.
                for (int i = 0;i<projectList.size();i++){
                    if (projectList.get(i).isCheck){
                        //传回Intent
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("projectList", (Serializable) projectList);
                        // The extras go onto the intent that started this activity, which is then
                        // reused as the result intent; the caller has to match result code 2.
                        getIntent().putExtras(bundle);
                        setResult(2,getIntent());
                        finish();
                        return;
                    }
                }
                ToastUtils.shortgmsg(this,"请选择项目");
                break;
            default:
                break;
        }
    }

    private void getData() {
        // The stored token, or null if none was saved, is sent unchanged as the Authorization
        // header.
        String token = SpUtils.getInstance(context).get("token", null);
        //请求网络
        String url = ConstantUtils.getProjectGroups + "/-1";
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils utils = new HttpUtils();
        // loadStart opens the loading state; each callback ends it with loadSuccess or loadNonet.
        loadStart();
        utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag","" + responseInfo.result);
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString throws JSONException when "errcode" or "msg" is missing, which
                    // lands in the catch below and hides the finish button.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if ("200".equals(errcode)){
                        // The "msg" field holds a second JSON text, which is parsed into
                        // ProjectListBean.
                        ProjectListBean projectListBean = JsonUtils.ToGson(msg,ProjectListBean.class);
                        if ( projectListBean.groups != null && projectListBean.groups.size() > 0 ){
                            for(int i = 0; i < projectListBean.groups.size(); i++){
                                // Every fetched item starts unselected, so the finish button
                                // cannot succeed until the user taps a row.
                                projectListBean.groups.get(i).isCheck = false;
                            }
                            // The finish button stays visible only while there is at least one
                            // project to choose.
                            tvFinish.setVisibility(View.VISIBLE);
                            projectList = projectListBean.groups;
                            ProjectAdapter projectAdapter = new ProjectAdapter();
                            listView.setAdapter(projectAdapter);
                        }else {
                            tvFinish.setVisibility(View.GONE);
                            ToastUtils.shortgmsg(AddProjectActivity.this,"未找到相关项目!");
                        }
                    }else {
                        tvFinish.setVisibility(View.GONE);
                        ToastUtils.shortgmsg(AddProjectActivity.this,"未找到相关项目!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvFinish.setVisibility(View.GONE);
                    ToastUtils.shortgmsg(AddProjectActivity.this,"未找到相关项目!");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag","" + s);
                // loadNonet switches to the no-network state, and its reload action reaches
                // onReloadClick, which repeats this request.
                loadNonet();
                tvFinish.setVisibility(View.GONE);
                ToastUtils.shortgmsg(AddProjectActivity.this,"请检查网络状态!");
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }


    /**项目的适配器*/
    private  class ProjectAdapter extends BaseAdapter {

        /**
         * The adapter keeps no copy and reads the activity's projectList on every call, so it
         * shows whatever list the field holds.
         */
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
            // Every row reports id 0, so the row listener works from the position argument, not
            // the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are recycled through the ViewHolder tag; both branches below set the icon so a
            // reused view never keeps the previous row's check state.
            if(convertView == null){
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_item_register_project,null);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                vh.iv_is_check = (ImageView) convertView.findViewById(R.id.iv_is_check);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            //设置值
            vh.tv_name.setText(projectList.get(position).name);
            if (projectList.get(position).isCheck){
                vh.iv_is_check.setBackgroundResource(R.drawable.qh_project_is_select);
            }else {
                vh.iv_is_check.setBackgroundResource(R.drawable.qh_project_no_select);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's name text and check icon so getView skips repeated findViewById lookups.
     */
    static class ViewHolder {
        public TextView tv_name;
        public ImageView iv_is_check;
    }
}
