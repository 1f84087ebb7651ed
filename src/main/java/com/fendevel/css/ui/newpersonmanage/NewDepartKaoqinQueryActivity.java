/*
 * Builds an attendance query by picking a person by name and a year and month, then opens
 * NewDepartKaoqinQueryDetailsActivity for that choice. Each change to the trimmed name text starts
 * a search, and the matches appear in a popup under the name field. Picking a match sets
 * curentUser and writes the name back into the field. oldName and isZhudongSet keep that
 * write-back from starting a new search or clearing the pick. The query button only proceeds while
 * curentUser is set.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.JournalPickerView;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.BasePopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门考勤查询
 */
public class NewDepartKaoqinQueryActivity extends BaseActivity {
    private JournalPickerView jp_year, jp_month;
    private Button bt_query;
    //当前的年月日
    private int currentYear, currentMonth, currentDay;

    /**
     * year and month hold the picked strings. The picker gives zero-padded months such as "03",
     * while initDatas stores the current month unpadded; both forms are read through
     * Integer.parseInt at query time.
     */
    private String year = "";
    private String month = "01";
    private List<String> months = new ArrayList<>();
    private List<String> years = new ArrayList<>();

    private EditText et_name;
    /**
     * The trimmed name seen by the last afterTextChanged, used to tell real edits from repeats.
     */
    private String oldName="";
    /**
     * True only between a popup pick and the afterTextChanged call that its setText triggers.
     */
    private boolean isZhudongSet = false;
    /**
     * Gson target for the search reply's msg value: a list of users, each with id, name and
     * department name.
     */
    class KaoqinUserResult implements Serializable{
        public List<User> users;
        class User implements Serializable{
            public String user_id;
            public String name;
            public String department_name;
        }
    }
    /**
     * The person picked from the popup; it is null until a pick and is cleared by every new
     * search.
     */
    private KaoqinUserResult.User curentUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.rygl_depart_kaoqin_query);
        // fetchIntent is empty; bindViews must run before bindListeners and initDatas, which use
        // the found views.
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();

    }

    private void fetchIntent() {

    }

    private void initDatas() {
        setBaseTitle("考勤查询");
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);

        year = currentYear + "";
        // If the current year is Y, the list holds Y-10 through Y, 11 entries, so index 10 is the
        // current year.
        for (int i = currentYear - 10; i < currentYear+1; i++) {
            years.add("" + i);
        }
        // Months are zero-padded, "01" to "12", and sit at index month minus 1.
        for (int i = 1; i < 13; i++) {
            if (i < 10) {
                months.add("0" + i);
            } else {
                months.add(i + "");
            }
        }
        jp_year.setData(years);
        jp_year.setSelected(10);
        jp_month.setData(months);
        // For March, month becomes "3" while the picker shows index 2, "03".
        month = currentMonth+"";
        jp_month.setSelected(currentMonth - 1);

    }

    private void bindListeners() {
        bt_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query needs a person picked from the popup, not only typed text.
                if(curentUser!=null){
                    Intent intent = new Intent(context, NewDepartKaoqinQueryDetailsActivity.class);
                    intent.putExtra("user_id",curentUser.user_id);
                    intent.putExtra("department_name",curentUser.department_name);
                    intent.putExtra("user_name",curentUser.name );
                    intent.putExtra("year", year);
                    // parseInt strips padding, so "03" is sent as "3".
                    intent.putExtra("month", Integer.parseInt(month)+"");
                    startActivity(intent);
                }else{
                    ToastUtils.shortgmsg(context,"请先选中人员，才能查询");
                }

            }
        });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                UtilLog.e("tag","afterTextChanged");
                // A changed name that was not written by a popup pick starts a search and drops
                // the pick. The write-back from a pick takes the else branch, which resets the
                // flag.
                if (!oldName.equals(et_name.getText().toString().trim())&&!isZhudongSet){
                    getName();
                    curentUser=null;
                }else{
                    isZhudongSet = false;
                }
                // Updated on every call, including the write-back, so the next edit is compared
                // with the name now shown.
                oldName=et_name.getText().toString().trim();
            }
        });


        jp_year.setOnSelectListener(new JournalPickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // The picker callbacks only store the text; nothing is requested until the button
                // is pressed.
                year = text;
            }
        });
        jp_month.setOnSelectListener(new JournalPickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                month = text;
            }
        });
    }

    private void bindViews() {
        jp_year = (JournalPickerView) findViewById(R.id.journal_year);
        jp_month = (JournalPickerView) findViewById(R.id.journal_month);
        et_name = (EditText) findViewById(R.id.et_name);
        bt_query = (Button) findViewById(R.id.bt_query);
    }

    private void getName() {
        // Both are reset so that no pick survives a new search.
        isZhudongSet = false;
        curentUser = null;
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getAttThirdSearchByName;
        HttpUtils httpUtils = new HttpUtils();
        // 添加数据到RequestParams中
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The untrimmed field text is sent as the name.
        params.addQueryStringParameter("name", et_name.getText().toString() + "");
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // On failure a log is written and the user is told. No popup appears and
                        // nothing is selected.
                        UtilLog.e("tag",msg);
                        ToastUtils.shortgmsg(context,"查询人员失败，请稍后重试");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            // Unlike in the record list, msg here is itself a JSON string and is
                            // parsed again into KaoqinUserResult.
                            String msg = json.getString("msg");
                            UtilLog.e("tag",msg);
                            if (errcode.equals("200")) {
                                final KaoqinUserResult kaoqinUserResult = JsonUtils.ToGson(msg,KaoqinUserResult.class);
                                // A null or empty user list, a non-200 errcode or a JSONException
                                // shows nothing to the user.
                                if (kaoqinUserResult.users != null) {
                                    if (kaoqinUserResult.users.size() > 0) {
                                        List<String> list = new ArrayList<>();
                                        List<View.OnClickListener> listenerList = new ArrayList<>();
                                        // Names and listeners are added in the same order, so
                                        // popup entry i picks users[i].
                                        for (final KaoqinUserResult.User user : kaoqinUserResult.users) {
                                            list.add(user.name);
                                            listenerList.add(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // curentUser and the flag are set before setText,
                                                    // because setText calls afterTextChanged at once;
                                                    // without the flag, it would clear the pick and
                                                    // search again.
                                                    curentUser = user;
                                                    isZhudongSet = true;
                                                    et_name.setText(user.name);
                                                }
                                            });
                                        }
                                        BasePopWindow pw = new BasePopWindow(context, list, null, listenerList, 3, 0, 0);
                                        pw.setPWBackground(Color.parseColor("#5a5959"));
                                        pw.setTextColor(Color.WHITE);
                                        // Anchored under the name field; touches outside the popup
                                        // do not dismiss it.
                                        pw.setOutsideTouchable(false);
                                        pw.showPopupWindow(et_name);

                                    }

                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
}
