/*
 * Lets the user type feedback and post it to the server. The send button's listener reads the
 * token and text, builds a JSON body of the form {"content": text}, and POSTs it with the token as
 * the Authorization header. On errcode 200 it shows a success toast and closes; any other code
 * shows a prompt toast. The activity's own onClick handles the back area, which finishes, and the
 * outer layout, which hides the keyboard.
 */
package com.fendevel.css.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {
    private EditText editText;
    private Button btn;
    private RelativeLayout layout_back;
    /**
     * Read fresh from the EditText on each send click.
     */
    private String content;
    private RelativeLayout layout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        editText = (EditText)findViewById(R.id.feedback_activity_edittext1);
        btn = (Button)findViewById(R.id.feedback_activity_btn1);
        layout1 = (RelativeLayout)findViewById(R.id.feedback_activity_layout1);
        layout1.setOnClickListener(this);
        layout_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes null as the default when no token is stored.
                String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
                content = editText.getText().toString();
                Log.i("Feed_gglk", content);

                HttpUtils mHttpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addHeader("Authorization", token);
                // Gson turns the one-entry map into the request body. For example, the text "hi"
                // becomes {"content":"hi"}.
                Map<String, String> hasMap = new HashMap<String, String>();
                try{
                    hasMap.put("content", content);
                }catch(Exception e){
                    e.printStackTrace();
                }
                Gson mGson = new Gson();
                try {
                    // UTF-8 keeps non-ASCII feedback text intact in the body.
                    params.setBodyEntity(new StringEntity(mGson.toJson(hasMap), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.addFeedback, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A network failure is only logged; the form stays open so the user can
                        // retry.
                        Log.i("FeedBack_fail", "连接不成功");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        Log.i("Modif_succes",result);
                        try {
                            JSONObject mJSONObject = new JSONObject(arg0.result);
                            String errcode = mJSONObject.getString("errcode");
                            // errcode arrives as a string and is compared as an integer, so "200"
                            // means success.
                            int mReturn = Integer.parseInt(errcode);
                            if (mReturn == 200) {
                                Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        initClick();
    }

    private void initClick(){
        layout_back.setOnClickListener(this);
    }
    /**
     * Shared by the back area and layout1; the send button has its own listener.
     */
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.rl_back:
            finish();
            break;
        case R.id.feedback_activity_layout1 :
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the tapped view's window token to hide the soft keyboard when the user taps
            // outside the text field.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            break;
        }
    }
}
