/*
 * Confirms or cancels a login started by scanning a QR code, identified by the uuid extra. The
 * confirm button sends status "1" and the cancel button sends status "2" through Login. Login
 * posts a JSON body built by addParams, with the saved token in the Authorization header. On
 * errcode 200 a matching toast is shown and the screen closes. On any other errcode, a JSON error
 * or a network failure, a cancel keeps the screen open with an error toast, while a confirm
 * reports a timed-out code and closes.
 */
package com.fendevel.css.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描界面登录 登出
 */
public class ScanLogin extends BaseActivity implements View.OnClickListener{

    private TextView tv_back;// 返回
    private Button btn_confirm;
    private Button btn_cancel;
    /**
     * The scanned uuid; both buttons send this same value, each with its own status code.
     */
    private String result;// 二维码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanlogin);
        initView();
        // Read after the buttons are wired; clicks are handled only after onCreate returns, so
        // Login receives this value.
        result = getIntent().getStringExtra("uuid");
        Log.i("跳转界面传值为",result);
    }

    private void initView() {
        tv_back = (TextView)findViewById(R.id.tv_back);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        tv_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_confirm:// 确定登录
                Login(result, "1");
                break;
            case R.id.btn_cancel:// 取消二维码登录
                Login(result, "2");
                break;
        }
    }

    /**
     * status is "1" to confirm and "2" to cancel; only these two values get a toast in the
     * callbacks.
     */
    private void Login(final String result, final String status) {
        HttpUtils http=new HttpUtils();
        //按post方式请求需要addParams()
        RequestParams params = addParams(result, status);
        String httpUrl= ConstantUtils.scanLogin;  //二维码网页登陆扫描登陆接口
        http.send(HttpRequest.HttpMethod.POST, httpUrl, params, new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String code = json.getString("errcode");
                    String msg = json.getString("msg");
                    Log.i("errcode",code);
                    Log.i("msg",msg);
                    // Example: a confirm with errcode 200 toasts 登录成功 and finishes. A confirm with
                    // errcode 500 toasts the timeout message and finishes. A cancel with errcode
                    // 500 toasts an error and stays open for another try.
                    if (Integer.parseInt(code)==200){
                        if (status.equals("2")){
                            ToastUtils.shortgmsg(getApplicationContext(),"已取消登录！");
                        }else if (status.equals("1")){
                            ToastUtils.shortgmsg(getApplicationContext(),"登录成功！");
                        }
                        finish();
                    }else{
                        if (status.equals("2")){
                            ToastUtils.shortgmsg(getApplicationContext(),"取消登录错误，请返回！");
                        }else if (status.equals("1")){
                            ToastUtils.shortgmsg(getApplicationContext(),"二维码超时，登陆失败，请刷新页面！");
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is handled like a rejected one, with the same message
                    // for each status.
                    e.printStackTrace();
                    if (status.equals("2")){
                        ToastUtils.shortgmsg(getApplicationContext(),"取消登录错误，请返回！");
                    }else if (status.equals("1")){
                        ToastUtils.shortgmsg(getApplicationContext(),"二维码超时，登陆失败，请刷新页面！");
                        finish();
                    }
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure gets the same per-status handling as a rejected response.
                if (status.equals("2")){
                    ToastUtils.shortgmsg(getApplicationContext(),"取消登录错误，请返回！");
                }else if (status.equals("1")){
                    ToastUtils.shortgmsg(getApplicationContext(),"二维码超时，登陆失败，请刷新页面！");
                    finish();
                }
            }
        });
    }

    /**
     * 按post方式请求需要addParams()
     */
    public  RequestParams addParams(String result, String status) {
        // The request is built with UTF-8 as its charset, matching the encoding of the body
        // entity.
        RequestParams params = new RequestParams("UTF-8");
        //token放入请求头，uuid和状态status放入请求体
        Map<String, String> hasMap = new HashMap<String, String>();
        String token = SpUtils.getInstance(this).get("token", null);
        params.addHeader("Authorization", token);
        // Gson turns the map into an object with uuid and status members; a HashMap does not fix
        // their order in the text, and JSON does not depend on it.
        hasMap.put("uuid",result);
        hasMap.put("status",status);
        Gson gson = new Gson();// 用Gson生成json
        try {  //解析成json存入请求体内
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
        } catch (Exception e) {
            // If building the entity throws, the exception is printed and the params are returned
            // without a body but still carry the header.
            e.printStackTrace();
        }
        return params;
    }

}
