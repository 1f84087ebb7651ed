/*
 * Shows the cameras of the saved project group in a pull-to-refresh list and lets the user open or
 * delete them. getData fetches the cameras with the saved token, replaces the list field and
 * attaches a new MyAdapter. The click handlers index into that same field, offset by one for the
 * list header. A tap starts the playback screen, and a long press lets only the camera's creator
 * delete it, with a successful delete triggering a reload. Loading runs in onResume, so the list
 * is fetched on first display and again each time the user comes back from the playback or add
 * screens.
 */
package com.fendevel.css.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.BaseListAdapter;
import com.fendevel.css.bean.MonitorCamerasResult;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 实时监控列表
 */
public class RealTimeMonitorListActivity extends BaseActivity implements XListView.IXListViewListener{
    private XListView xlv;
    private ProgressBar pb;
    private LinearLayout ll_no_data;
    /**
     * Request code for the playback screen; the add screen opened from the title bar uses 1.
     */
    private int TO_CAMERO_PLAY=2;
    /**
     * Holds the rows currently shown. getData swaps in the server's list, so the click handlers
     * must read this field rather than keep their own copy.
     */
    private List<MonitorCamerasResult.Cameras> list=new ArrayList<>();
    /**
     * Saved user id, compared with each camera's create_user to decide who may delete. It defaults
     * to an empty string, so the equals call below has a receiver.
     */
    private String createId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.real_time_monitor_list);
        bindViews();
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first fetch happens here and not in
        // onCreate.
        getData();
    }

    private void initDatas() {
       setBaseTitle("实时监控");
       setRight1ResouceId(R.drawable.addtitlebar);
        createId = SpUtils.getInstance(context).getString("user_id", "");// 获取用户id
        //允许刷新
        xlv.setPullRefreshEnable(true);
        //禁止加载更多
        xlv.setPullLoadEnable(false);

    }

    private void bindViews() {
        xlv=(XListView)findViewById(R.id.xlv_real_time_monitor_list);
        pb=(ProgressBar)findViewById(R.id.pb_real_time_monitor_list);
        ll_no_data=(LinearLayout)findViewById(R.id.ll_no_data_real_time_monitor_list);
        xlv.setXListViewListener(this);
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the XListView header, so the row at position n maps to list index
                // n-1; tapping position 3 opens list.get(2).
                if (position>0){//去掉头部
                    MonitorCamerasResult.Cameras cameras = list.get(position-1);
                    Intent intent=new Intent(context,MonitorPalyActivity.class);
                    intent.putExtra("cameraId",cameras.camera_id);
                    intent.putExtra("createId",cameras.create_user);
                    startActivityForResult(intent,TO_CAMERO_PLAY);
                }
            }
        });

        xlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true, even for the header, consumes the long press, so no tap follows
                // it.
                if (position <= 0) {//头部不处理
                    return true;
                }

                final MonitorCamerasResult.Cameras cameras = list.get(position - 1);
                // Only the user whose id matches create_user gets the delete dialog; for anyone
                // else the long press is consumed with no effect.
                if (createId.equals(cameras.create_user)){
                    //创建者
                    Util.showDialog(context, "是否删除此设备信息？", "是", "否", new DialogButtonOnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The progress dialog is shown before the request and dismissed at the
                            // start of both callbacks.
                            final Dialog dialog = Util.createProgressDialog(context,
                                    "正在删除...");
                            dialog.show();

                            RequestParams params = new RequestParams();
                            String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
                            params.addHeader("Authorization", token);

                            HttpUtils httpUtils = new HttpUtils();
                            // Deletion is a GET request with the camera id appended as a path
                            // segment and the token in the Authorization header.
                            httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.deleteCameraByCameraId+"/"+cameras.camera_id, params, new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException arg0, String arg1) {
                                    dialog.dismiss();
                                    Toast.makeText(context, "删除失败", 2000).show();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> arg0) {
                                    dialog.dismiss();

                                    Log.e("tag", "删除得到的结果" + arg0.result.toString());
                                    try {
                                        JSONObject json=new JSONObject(arg0.result);
                                        String statusCode = json.getString("errcode");
                                        String msg = json.getString("msg");
                                        // errcode is compared as the string "200". If parsing
                                        // throws, the failure toast is shown; the dialog is
                                        // already gone.
                                        if (statusCode.equals("200")){
                                            //请求接口成功
                                            Toast.makeText(context, "删除成功", 2000).show();

                                            // Reloading from the server, instead of removing the
                                            // row locally, keeps the list the same as the server's
                                            // state.
                                            getData();
                                        }else {
                                            Toast.makeText(context, "删除失败", 2000).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "删除失败", 2000).show();
                                    }
                                }
                            });

                        }
                    }, null);
                }

                return true;
            }
        });
    }
    private void getData() {
        // After this loadStart, each branch of the callback below ends in one of loadSuccess,
        // loadNoData or loadNonet.
        loadStart();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);

        HttpUtils httpUtils = new HttpUtils();
        String project_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", "");
        // The cameras are scoped by the saved project group id, sent as a query parameter that
        // defaults to an empty string.
        params.addQueryStringParameter("project_group_id", project_group_id);

        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getCamerasByUserId, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // stopRefresh is called in both callbacks, so the pull-to-refresh header is reset
                // whether or not the request succeeds.
                xlv.stopRefresh();
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                xlv.stopRefresh();
                Log.i("tag", "--" + arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String statusCode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (statusCode.equals("200")) {
                        // msg carries the payload, which is parsed a second time with
                        // JsonUtils.ToGson into MonitorCamerasResult.
                        MonitorCamerasResult monitorResult = JsonUtils.ToGson(msg, MonitorCamerasResult.class);
                        if (monitorResult.cameras != null && monitorResult.cameras.size() > 0) {
                            loadSuccess();
                            // The field is replaced and a fresh adapter attached on every load, so
                            // the rows and the click index stay in step.
                            list = monitorResult.cameras;
                            MyAdapter adapter=  new MyAdapter(context, list);
                            xlv.setAdapter(adapter);

                        } else {
                            // A null or empty cameras list shows a prompt pointing to the add
                            // button instead of the list.
                            setNoDataPrompt("暂无视频,请点击右上角+添加设备");
                            loadNoData();
                        }
                    } else {
                        // Any errcode other than "200", like any parse error below, falls back to
                        // the same no-network state as a failed request.
                        loadNonet();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

        });
    }

    /**
     * Row adapter on BaseListAdapter; each row shows the camera's comment as its name and the
     * number of people it is shared with.
     */
    class MyAdapter extends BaseListAdapter<MonitorCamerasResult.Cameras>{

        public MyAdapter(Context context, List<MonitorCamerasResult.Cameras> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            final MonitorCamerasResult.Cameras cameras = list.get(position);

            ViewHolder viewHolder = null;
            // View-holder reuse: a new row is inflated and its child views looked up once, and
            // recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_real_time_monitor, null);
                viewHolder = new ViewHolder();
                viewHolder.im = (ImageView)convertView.findViewById(R.id.im_item_real_time_monitor);
                viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name_item_real_time_monitor);
                viewHolder.tv_share_number=(TextView)convertView.findViewById(R.id.tv_share_number_item_real_time_monitor);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.tv_name.setText(cameras.comment);//名称
            // number counts the current user too, so one is subtracted: a camera with number 3
            // shows 2.
            viewHolder.tv_share_number.setText(""+(cameras.number-1));//共享人数  去掉自己
            return convertView;
        }

        class ViewHolder{
            private ImageView im;
            private TextView tv_name;
            private TextView tv_share_number;

        }

    }
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent intent=new Intent(context,AddMonitorMachineActivity.class);
        // Opens the add screen with request code 1; a new camera shows up when onResume fetches
        // again.
        startActivityForResult(intent,1);

    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same full reload as onResume.
        getData();
    }

    @Override
    public void onLoadMore() {

    }

}
