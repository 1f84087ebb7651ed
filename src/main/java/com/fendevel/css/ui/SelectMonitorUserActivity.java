/*
 * Fetches the users of the stored project group from the server, shows them as a list with a
 * selection marker, and returns the chosen ones to the calling screen. onCreate runs fetchIntent,
 * bindViews, bindListeners, initDatas and getData in that order, so the group id and the initial
 * selection are read before the request is sent. The request callback fills the shared list,
 * pre-marks users that appear in the passed-in "initList", and only then creates the adapter. Item
 * clicks flip each user's isSelect flag in place, and the finish button gathers the flagged users
 * into a "selectList" result.
 */
package com.fendevel.css.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.BaseListAdapter;
import com.fendevel.css.bean.CameraShareUserResult;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择查看视频监控的用户
 *
 */

public class SelectMonitorUserActivity extends BaseActivity {

    /**
     * Backing list shared by the click listener, the adapter and the finish button; it stays empty
     * until a successful response appends to it.
     */
    private XListView xlv;
    private List<CameraShareUserResult.User> list=new ArrayList<>();
    private MyAdapter adapter;
    private String project_group_id;
    /**
     * Users that were already chosen, used only to pre-mark matching entries after loading.
     */
    private List<CameraShareUserResult.User> initList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        getData();
    }

    /**
     * 得到数据
     */

    private void fetchIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The group id comes from shared preferences rather than the intent, with an empty string
        // as the default when nothing is stored.
        project_group_id= SpUtils.getInstance(getApplicationContext()).get("project_group_id","");
        // Expects the caller to put a serializable list under "initList"; the value may be null,
        // which the loading code checks before using it.
        initList= (List<CameraShareUserResult.User>) bundle.getSerializable("initList");
    }

    private void bindViews() {
        xlv= (XListView) findViewById(R.id.xlv_base);
    }
    private void bindListeners() {

        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the data index: a tap on the first user
                // arrives as position 1 and reads index 0.
                CameraShareUserResult.User user = list.get(position - 1);
                // Flipping the flag on the shared object is enough, because both the adapter and
                // the finish button read the same instances.
                user.isSelect=!user.isSelect;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化数据
     */

    private void initDatas() {
        setBaseTitle("选择共享视频用户");
        xlv.setPullLoadEnable(false);
        xlv.setPullRefreshEnable(false);
        setRight1Text("完成");



    }

    /**
     * 完成按钮的点击事件
     */

    @Override
    public void onRight1Click() {
        Intent intent=new Intent();
        Bundle bundle = new Bundle();

        // Users are collected in list order; with nothing selected an empty list is still returned
        // with RESULT_OK.
        List<CameraShareUserResult.User> selectList=new ArrayList<>();
        if(list!=null&&list.size()>0){
            for(CameraShareUserResult.User user:list){
                if(user.isSelect){
                    selectList.add(user);
                }
            }
        }
        // The cast works because ArrayList implements Serializable.
        bundle.putSerializable("selectList", (Serializable) selectList);

        intent.putExtras(bundle);
        //使用setResult方法来返回数据
        setResult(RESULT_OK, intent);
        finish();
    }
    private void getData() {
        loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The stored token is sent unchanged as the Authorization header of the request.
        String token = SpUtils.getInstance(context.getApplicationContext()).get("token", null);
        params.addHeader("Authorization",token);
        // GET to the camera user-list endpoint with the group id appended as a path segment, for
        // example base + "/" + "12".
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserListForCamera + "/" +project_group_id,params,new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e("tag", "返回错误" + msg);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading state ends before parsing, so each branch below then switches to the
                // data, no-data or error view.
                loadSuccess();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg=jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    // errcode arrives as a string and is parsed to an int; any other value, such
                    // as 500, shows the error view.
                    if(Integer.parseInt(errcode)==200){
                        Gson gson=new Gson();

                        // The "msg" field holds the payload itself as a JSON string, which is
                        // parsed a second time into the result bean.
                        CameraShareUserResult cameraShareUserResult=JsonUtils.ToGson(msg,CameraShareUserResult.class);
                        if(cameraShareUserResult.users!=null&&cameraShareUserResult.users.size()>0){
                            list.addAll(cameraShareUserResult.users);

                            if(initList!=null&&initList.size()>0){


                                // Each initial user is matched by user_id, and the inner scan
                                // stops at the first match. For example, with initial users [3, 7]
                                // and loaded users [1, 3, 5], only user 3 gets marked.
                                for(CameraShareUserResult.User user:initList){

                                    for(CameraShareUserResult.User d:list){
                                        if(d.user_id.equals(user.user_id)){
                                            d.isSelect=true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The adapter is built only after a non-empty result, so it exists
                            // whenever rows are on screen to be clicked.
                            adapter=new MyAdapter(context,list);
                            xlv.setAdapter(adapter);

                        }else{
                            loadNoData();
                        }
                    }else{
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    class MyAdapter extends BaseListAdapter<CameraShareUserResult.User> {

        public MyAdapter(Context context, List<CameraShareUserResult.User> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            if(convertView==null){
                convertView=inflater.inflate(R.layout.base_item_select,null);
                viewHolder=new ViewHolder();
                viewHolder.tv_name= (TextView) convertView.findViewById(R.id.tv_name_base_item_select);
                viewHolder.iv_select= (ImageView) convertView.findViewById(R.id.iv_select_base_item_select);
                convertView.setTag(viewHolder);
            }else{
                viewHolder= (ViewHolder) convertView.getTag();
            }
            CameraShareUserResult.User user = list.get(position);
            // The marker image is set on every call so that a reused row never keeps the previous
            // user's state.
            if(user.isSelect){
                viewHolder.iv_select.setBackgroundResource(R.drawable.pic_selector_current);
            }else{
                viewHolder.iv_select.setBackgroundResource(R.drawable.pic_selector_normal);
            }
            viewHolder.tv_name.setText(user.name);
            return convertView;
        }

        class ViewHolder{
            TextView tv_name;
            ImageView iv_select;
        }
    }
}
