/*
 * Lists the people of one unit in the current project group, and tapping a row phones that person.
 * onCreate handles the layout and status bar, binds views, sends one GET request and then wires
 * the listeners. The request URL combines the stored project group id with the unit id passed in
 * the starting intent, and the stored token goes in the Authorization header. On success, Gson
 * parses the body, users whose project status is not 1 are removed, and the remaining list backs a
 * new adapter. A network failure, a non-200 errcode or a JSON parse error calls loadNonet instead.
 */
package com.fendevel.css.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.ProjectRelatedPerAdapter;
import com.fendevel.css.bean.Comments;
import com.fendevel.css.bean.ProjectRelatedPersonInfo;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectRelatedPersonnel extends BaseActivity {
    private Activity activity=this;
    private Context context=this;
    private ListView listView;
    private ProjectRelatedPerAdapter adapter;
    private String Total_System_time;
    private String System_time;
    private int continued_num;
    private RelativeLayout layout1;
    private int pos;
    private String text;

    /**
     * Holds users from the last successful response after the in-place filter, so it lines up with
     * the rows the adapter shows.
     */
    private List<ProjectRelatedPersonInfo.ProjectRelatePersonMsg.ProjectRelatePersonUsers> mData;
    private  JsonArray appraiseList;
    /**
     * Passed to the adapter together with mData. It is recreated empty on each successful load,
     * and onActivityResult changes its entries by position.
     */
    private  List<Comments> comment;
    private  boolean num_value=true;
    private  int  start_num;//开始的序号
    private  List<HashMap<String,Object>> data;
    private ProgressDialog progressDialog;
    private  String current_time;
    private View viewTop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.project_related_personnel, R.id.ll_top, R.id.project_related_listView1);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            StatusBarUtil.setImgTransparent(this);
        }// 状态栏透明
        viewTop = findViewById(R.id.view_top);
        // viewTop is shown only on the same API levels where the status bar was made transparent,
        // and is removed from layout on older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            viewTop.setVisibility(View.VISIBLE);
        }else {
            viewTop.setVisibility(View.GONE);
        }
        // bindViews must run first, because getData's callback and bindListeners both use listView
        // and layout1.
        bindViews();
        getData();
        bindListeners();

    }

    private void bindListeners() {
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping layout1 closes the screen.
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match mData because the adapter was built from this same filtered
                // list. The login id is dialled as the phone number, and ACTION_CALL places the
                // call directly; without the call permission the dialer is opened instead.
                Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mData.get(position).getLoginid()));
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                }
            }
        });

    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        layout1= (RelativeLayout) findViewById(R.id.project_related_layout2);
        listView= (ListView) findViewById(R.id.project_related_listView1);
    }


    /**
     * 获取项目组单位相关人员的信息
     */


    private void getData() {
        // loadStart is called before the request goes out. Each callback path below then ends in
        // loadSuccess, loadNoData or loadNonet.
        loadStart();
        // When no token has been saved this is null, and the value goes into the Authorization
        // header as it is.
        String token= SpUtils.getInstance(getApplicationContext()).get("token",null);
        String unit_id=getIntent().getStringExtra("unitId");
        String project_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", null);
        // For example, project group "7" and unit "3" give the base URL followed by "/7/3". A
        // missing value becomes the text "null" in the path through string concatenation.
        String getusersOfProjectGroupUnit= ConstantUtils.getusersOfProjectGroupUnit+"/"+project_group_id+"/"+unit_id;
        Log.e("TAG",project_group_id+"---"+unit_id);
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addHeader("Authorization",token);
        httpUtils.send(HttpRequest.HttpMethod.GET, getusersOfProjectGroupUnit, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(context, "网络访问异常，请连接网络", Toast.LENGTH_LONG).show();
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                String Personal_msg = responseInfo.result;
                Log.i("Personal_msg",Personal_msg);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // errcode is read as a string and parsed as an int, so the JSON value passes
                    // whether it is 200 or "200".
                    String errcode= jsonObject.getString("errcode");
                    if (Integer.parseInt(errcode)==200){

                        Gson gson=new Gson();
                        Log.i("PRO_personal",Personal_msg);
                        // The same body is parsed a second time with Gson. The users come from
                        // msg.users of the result.
                        ProjectRelatedPersonInfo personInfo_one=gson.fromJson(Personal_msg,ProjectRelatedPersonInfo.class);
                        mData=personInfo_one.getMsg().getUsers();

                        // The first empty check runs on the unfiltered list; a second one follows
                        // the status filter.
                        if (mData!=null&&mData.size()>0) {
                            comment=new ArrayList<>();

                            int aa=mData.size();
                            Log.i("RRRaaaa",""+aa);
                            // Walking backwards keeps removal by index from shifting items not yet
                            // checked. For example, statuses [1,0,1]: i=2 is kept, i=1 is removed,
                            // i=0 is kept, leaving two users.
                            for (int i = mData.size()-1;i>=0;i--) {
                                if (1==mData.get(i).getUser_projec_status()){
                                }else {
                                    mData.remove(i);

                                }
                            }
                            // If the filter removed every user, the no-data state is shown and no
                            // adapter is created.
                            if (mData.isEmpty()) {
                                loadNoData();
                                return;
                            }
                            // A fresh adapter is built on each successful load rather than
                            // refilling an existing one.
                            adapter=new ProjectRelatedPerAdapter(mData,activity,comment);
                            listView.setAdapter(adapter);

                        }else {
                            loadNoData();
                        }

                    }else {
                        Toast.makeText(context, "网络访问异常，请连接网络", Toast.LENGTH_LONG).show();
                        loadNonet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error leads to the same loadNonet state as a network failure, but
                    // without the toast.
                    loadNonet();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. With RESULT_OK it reads the "text" and "position"
        // extras, writes the text into that entry of comment, and redraws the list.
        switch (requestCode) {
            case  1:
                if (resultCode == RESULT_OK) {
                    text = data.getStringExtra("text");
                    int pos=data.getIntExtra("position",-1);
                    comment.get(pos).setText(text);
                    Log.i("Psoooo",""+pos);
                    adapter.notifyDataSetChanged();
                    Log.i("Text_pro",text);
                }
                break;
            default:
        }
    }
}
