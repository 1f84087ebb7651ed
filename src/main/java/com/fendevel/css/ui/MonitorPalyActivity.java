/*
 * Runs one camera's live-preview screen in one of two modes, chosen by the isFromAdd extra. In
 * list mode it fetches the camera's details over HTTP with the stored token and fills in the title
 * and shared names. It then logs in to the device with HCNetSDK on a background task and shows the
 * preview line if the configured channel fits the device's channel count. In add mode the login
 * id, start channel and names come from the intent, so the preview line is shown at once. The
 * login id in m_iLogID is the shared state: logout releases it before each reconnect, when the
 * screen is destroyed, and when a login completes after the screen has started finishing.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.CameraDetailsResult;
import com.fendevel.css.bean.CameraShareUserResult;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.UtilLog;

import java.util.List;

import org.json.JSONObject;

/**
 * 实时监控播放界面
 * 1.从监控列表进入(cameraId, createId): 获取机位详情, 登录设备后预览; 创建者可以点"编辑"进入修改界面
 * 2.添加/修改机位测试通过后进入(isFromAdd, loginId, startChannel, userPutChannel, title, shareUseList):
 *   预览设备, 点"确定"返回RESULT_OK, 由上个界面保存机位
 */
public class MonitorPalyActivity extends BaseActivity {
    private TextView tv_device;
    private TextView tv_channel;
    private TextView tv_share;
    private TextView tv_state;
    private ProgressBar pb;

    private String TAG = "monitor_play";
    private boolean isFromAdd;
    private String cameraId;
    private String createId;
    private CameraDetailsResult detailsResult;
    /**
     * Device login handle; -1 means no login is held, and logout only acts when it is 0 or more.
     */
    private int m_iLogID = -1;
    /**
     * First device channel number, added to the user's channel to get the device channel shown in
     * showPreview.
     */
    private int m_iStartChan = -1;
    /**
     * Channel count reported by the last login; it stays -1 if the device reported neither analog
     * nor IP channels, so any positive channel_id is then rejected.
     */
    private int m_iChanNum = -1;
    /**
     * 修改机位界面的请求码
     */
    private int TO_DETAILS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before fetchIntent and initDatas, because initDatas may write to
        // tv_share and the status views straight away.
        setViewTitleAndLoad(R.layout.activity_monitor_paly);
        bindViews();
        fetchIntent();
        initDatas();
    }

    private void bindViews() {
        tv_device = (TextView) findViewById(R.id.tv_device_monitor_paly);
        tv_channel = (TextView) findViewById(R.id.tv_channel_monitor_paly);
        tv_share = (TextView) findViewById(R.id.tv_share_monitor_paly);
        tv_state = (TextView) findViewById(R.id.tv_state_monitor_paly);
        pb = (ProgressBar) findViewById(R.id.pb_monitor_paly);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        isFromAdd = intent.getBooleanExtra("isFromAdd", false);
        cameraId = intent.getStringExtra("cameraId");
        createId = intent.getStringExtra("createId");
    }

    private void initDatas() {
        if (isFromAdd) {
            // 添加或修改机位时, 上个界面已经登录设备
            Intent intent = getIntent();
            m_iLogID = intent.getIntExtra("loginId", -1);
            m_iStartChan = intent.getIntExtra("startChannel", -1);
            setBaseTitle(intent.getStringExtra("title"));
            setRight1Text("确定");
            // A missing list is tolerated and shown as 无, while a present but empty list also ends
            // with no names and shows 无.
            List<CameraShareUserResult.User> shareUseList = (List<CameraShareUserResult.User>) intent.getExtras().get("shareUseList");
            StringBuilder names = new StringBuilder();
            if (shareUseList != null) {
                for (CameraShareUserResult.User user : shareUseList) {
                    // The separator is added only before the second and later names, so [刘洋, 张伟]
                    // becomes "刘洋、张伟".
                    names.append(names.length() > 0 ? "、" : "").append(user.name);
                }
            }
            tv_share.setText("共享给：" + (names.length() > 0 ? names.toString() : "无"));
            // The caller must put userPutChannel as a numeric string; a missing or non-numeric
            // value makes parseInt throw during onCreate.
            showPreview("设备登录号：" + m_iLogID, Integer.parseInt(intent.getStringExtra("userPutChannel")));
        } else {
            setBaseTitle("实时监控");
            getData();
        }
    }

    /**
     * 获取机位详情
     */
    private void getData() {
        loadStart();
        RequestParams params = new RequestParams();
        // A missing token is sent as a null Authorization header; the server's answer then decides
        // the outcome through errcode.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getCameraByCameraId + "/" + cameraId, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                UtilLog.e("tag", "机位详情" + arg0.result);
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    // The body is an envelope: errcode is compared as the string "200", and on
                    // success msg holds the details JSON that is parsed again below.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        loadSuccess();
                        detailsResult = JsonUtils.ToGson(msg, CameraDetailsResult.class);
                        CameraDetailsResult.CameraDetails camera = detailsResult.camera;
                        setBaseTitle(camera.comment);
                        // With the empty default, a user with no saved id never matches createId,
                        // and a null createId never matches either, so 编辑 stays hidden.
                        String userId = SpUtils.getInstance(context).get("user_id", "");
                        // 只有创建者可以修改机位
                        if (userId.equals(createId)) {
                            setRight1Text("编辑");
                        }
                        StringBuilder names = new StringBuilder();
                        if (detailsResult.users != null) {
                            for (CameraDetailsResult.User user : detailsResult.users) {
                                names.append(names.length() > 0 ? "、" : "").append(user.name);
                            }
                        }
                        // Unlike add mode, an empty list leaves the label with nothing after the
                        // colon.
                        tv_share.setText("共享人员：" + names);
                        playCamera(camera);
                    } else {
                        Toast.makeText(context, msg, 2000).show();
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
     * 登录设备(在子线程), 成功后预览; 重新连接前先退出上次的登录
     */
    private void playCamera(final CameraDetailsResult.CameraDetails camera) {
        // A reload after editing calls this again, so the previous login is released first;
        // otherwise every reconnect would keep one more session open on the device.
        logout();
        tv_state.setText("正在连接设备...");
        pb.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                if (!HCNetSDK.getInstance().NET_DVR_Init()) {
                    Log.e(TAG, "HCNetSDK init is failed!");
                    return -1;
                }
                NET_DVR_DEVICEINFO_V30 deviceInfo = new NET_DVR_DEVICEINFO_V30();
                int logId = HCNetSDK.getInstance().NET_DVR_Login_V30(camera.link_address,
                        Integer.parseInt(camera.port_number), camera.username, camera.password, deviceInfo);
                // Analog channels take precedence; IP channels are used only when the device
                // reports no analog ones. The IP count adds the high byte times 256, so
                // byIPChanNum 32 with byHighDChanNum 1 gives 288.
                if (deviceInfo.byChanNum > 0) {
                    m_iStartChan = deviceInfo.byStartChan;
                    m_iChanNum = deviceInfo.byChanNum;
                } else if (deviceInfo.byIPChanNum > 0) {
                    m_iStartChan = deviceInfo.byStartDChan;
                    m_iChanNum = deviceInfo.byIPChanNum + deviceInfo.byHighDChanNum * 256;
                }
                return logId;
            }

            @Override
            protected void onPostExecute(Integer logId) {
                pb.setVisibility(View.GONE);
                // The handle is stored before the finishing check so that logout below can release
                // a login that succeeded after the user left.
                m_iLogID = logId;
                if (isFinishing()) {
                    // 连接中已离开界面
                    logout();
                    return;
                }
                if (m_iLogID >= 0) {
                    // The channel is checked against the count reported by this login; for
                    // example, channel 17 on a 16-channel device is refused.
                    if (camera.channel_id > m_iChanNum) {
                        tv_state.setText("通道号不正确");
                        Toast.makeText(context, "通道号不正确,当前设备通道号超过设备通道号总量", 2000).show();
                    } else {
                        showPreview(camera.link_address + ":" + camera.port_number, camera.channel_id);
                    }
                } else {
                    // The SDK's last error picks the message: 1 for account or password, 5 for too
                    // many users, 7 for offline or timeout, and anything else gets a generic
                    // message.
                    int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    UtilLog.e("tag", "连接返回的错误码" + error);
                    tv_state.setText("连接失败");
                    if (error == 1) {
                        Toast.makeText(context, "账号或者密码不正确", 2000).show();
                    } else if (error == 5) {
                        Toast.makeText(context, "连接到设备的用户个数超过最大,请稍后连接", 2000).show();
                    } else if (error == 7) {
                        Toast.makeText(context, "连接设备失败。设备不在线或网络原因引起的连接超时等", 2000).show();
                    } else {
                        Toast.makeText(context, "连接设备失败", 2000).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * 显示正在预览的设备和通道, 播放通道 = 设备起始通道 + 用户填写的通道号
     */
    private void showPreview(String device, int userChannel) {
        tv_device.setText(device);
        // For example, with start channel 1 and user channel 2 this reads "通道号：2（设备通道 3）".
        tv_channel.setText("通道号：" + userChannel + "（设备通道 " + (m_iStartChan + userChannel) + "）");
        tv_state.setText("正在预览");
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        if (isFromAdd) {
            // 测试预览通过, 回到上个界面保存机位
            setResult(RESULT_OK);
            finish();
        } else if (detailsResult != null) {
            Intent intent = new Intent(context, RealTimeMonitorDetailsActivity.class);
            intent.putExtra("cameraId", cameraId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("detailsResult", detailsResult);
            intent.putExtras(bundle);
            startActivityForResult(intent, TO_DETAILS);
        }
    }

    /**
     * 退出设备登录, 否则设备上的登录会一直占用, 直到设备拒绝新的用户
     */
    private void logout() {
        if (m_iLogID >= 0) {
            HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID);
            m_iLogID = -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the login when the screen goes away, so repeated visits do not pile up sessions
        // on the device.
        logout();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TO_DETAILS && resultCode == RESULT_OK) {
            // 机位已修改, 重新获取详情并连接
            setResult(RESULT_OK);
            getData();
        }
    }
}
