/*
 * Runs the main screen after login: a four-page ViewPager with a bottom tab bar, a chat session,
 * push registration, update checks, photo upload and calendar reminders. onCreate must set the
 * content view, inject the views, read the intent and build the pages, in that order, before it
 * starts any network work or listener, because later steps read the fields that earlier steps
 * fill. A few fields carry state between callbacks. The path field goes from the picker result to
 * the background compressor and then to the upload. The isLogout flag, set by the chat connection
 * listener, makes onResume clear local data and return to the login screen. mHandler carries the
 * push alias request, both the first try and each retry one minute later, until onDestroy removes
 * any pending message.
 */
package com.fendevel.css;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.fendevel.R;
import com.fendevel.css.base.details.AddresslistPager;
import com.fendevel.css.base.details.MessagePager;
import com.fendevel.css.base.details.MyPager;
import com.fendevel.css.base.details.ProjectPager;
import com.fendevel.css.bean.GetTipsTasks;
import com.fendevel.css.bean.InviteMessage;
import com.fendevel.css.db.InviteMessgeDao;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.Login;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.DataCleanManager;
import com.fendevel.css.utils.ExampleUtil;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.MD5Utils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.MainViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/*界面主入口*/
public class MainActivity extends BaseActivity implements View.OnClickListener,
        EMEventListener {

    @ViewInject(R.id.main_viewpager)
    private MainViewPager main_viewpager;

    @ViewInject(R.id.rl_project)
    private RelativeLayout rl_project;

    @ViewInject(R.id.iv_project)
    private ImageView iv_project;

    @ViewInject(R.id.rl_message)
    private RelativeLayout rl_message;

    @ViewInject(R.id.iv_message)
    private ImageView iv_message;

    /**
     * Badge on the message tab; updateUnreadLabel shows it with the chat unread total or hides it
     * when the total is zero.
     */
    @ViewInject(R.id.tv_unreadmsg_number)
    private TextView tv_unreadmsg_number;

    @ViewInject(R.id.rl_addresslist)
    private RelativeLayout rl_addresslist;

    @ViewInject(R.id.iv_addresslist)
    private ImageView iv_addresslist;

    @ViewInject(R.id.rl_my)
    private RelativeLayout rl_my;

    @ViewInject(R.id.iv_my)
    private ImageView iv_my;
    /**
     * Badge on the address-list tab; updateUnreadMessage shows it while friend invitations with
     * BEINVITEED status remain.
     */
    @ViewInject(R.id.tv_unreadmsg_friend)
    private  TextView tv_unreadmsg_friend;

    public boolean isConflict = false;
    /**
     * Set in onCreate to the most recently created instance; updateUnreadMessage uses it as the
     * Context for the invitation DAO.
     */
    public static MainActivity instance;
    /**
     * Adapter and page fields are all filled by the MainAdapter constructor during initView, so
     * they stay null if onCreate takes the restored-state logout branch.
     */
    private MainAdapter mainAdpter;
    private MessagePager messagepager;
    private AddresslistPager addresslistPager;

    private MyPager myPager;//个人中心


    private RelativeLayout rl_top;
    private  String chatUserName;
    private String chatPassword;
    private Dialog dialog;

    /**
     * Holds the photo file path: onActivityResult sets it, the compress task replaces it with the
     * saved JPEG path, and onPostExecute uploads whatever it holds at that point.
     */
    private String path;

    /**
     * Message code used by mHandler for every alias request, so onDestroy can cancel any pending
     * retry with a single removeMessages call.
     */
    private final static int MSG_SET_ALIAS = 1001;


    /*拍照和照相机跳转标识*/
    private static final int TO_XIANGCE = 1;
    /**
     * Request codes matched in onActivityResult: TO_XIANGCE for a picture chosen from the album,
     * TO_ZHAOXIANGJI for a picture taken with the camera.
     */
    private static final int TO_ZHAOXIANGJI = 2;


    private boolean isConflictDialogShow;
    private boolean isAccountRemovedDialogShow;

    /**
     * Returns the flag declared below, which starts out false.
     */
    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    private boolean isCurrentAccountRemoved = false;

    /**
     * The receiver and manager are created together in registerBroadcastReceiver and released
     * together in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;

    private LocalBroadcastManager broadcastManager;
    /**
     * Set to true by the connection listener when the account logs in elsewhere (-1014); onResume
     * checks it to clear data and return to Login, then resets it.
     */
    private boolean isLogout = false;
    private AliasAndTags aliasAndTags;
    /**
     * Kept in a field so onDestroy can remove the same listener object that onCreate added.
     */
    private DHYTConnecttionListener connectionListener;
    /**
     * MainAdapter replaces this list; index order is 0 project, 1 message, 2 address list, 3 my,
     * and the tab handlers and the broadcast receiver use these indexes.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private String TAG="tag";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 判断被其他登录挤下线退出时阻止再次进入主页面
        super.onCreate(savedInstanceState);
        // A restored state that records a removed account or a login conflict logs the chat
        // session out and opens Login in place of the main page; finish() closes this instance so
        // Back does not return to it.
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            DHYTHXSDKHelper.getInstance().logout(true, null);
            finish();
            startActivity(new Intent(this, Login.class));
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            DHYTHXSDKHelper.getInstance().logout(true, null);
            finish();
            startActivity(new Intent(this, Login.class));
        } else {

            // The content view must exist before ViewUtils.inject, which finds the annotated views
            // inside it.
            setContentView(R.layout.activity_main);
            instance = this;
/*注入*/
            ViewUtils.inject(this, this);

            /*获取用户的登录信息*/
            fetchIntent();
            // fetchIntent runs first so LoginChat below has chatUserName and chatPassword;
            // initView builds the pages that the broadcast receiver registered later depends on.
            initView();
            // A chat login is attempted only when the SDK has no active session, so returning to
            // this screen with a live session does not log in again.
            if (!EMChat.getInstance().isLoggedIn()) {
                LoginChat();//登录环信
            }
            initUpdata();
            getTipsTasks();
            // Records in preferences that the main screen has been started, as the string "true".
            SpUtils.getInstance(getApplicationContext()).save("isstartmain", "true");
            registerBroadcastReceiver();

            connectionListener = new DHYTConnecttionListener();
            EMChatManager.getInstance().addConnectionListener(connectionListener);
            // Push is resumed here because the login-conflict path in the connection listener
            // stops it.
            JPushInterface.resumePush(getApplicationContext());
            setAlias();
        }

    }

    /**
     * Builds the push alias from the stored "loginid" and the tags from the stored comma-separated
     * "tags" string, then sends the request through mHandler, the same route the retries use. The
     * LinkedHashSet keeps the tags in first-seen order and drops repeats: "a,b,a" gives {a, b}
     * when both tags pass ExampleUtil.isValidTagAndAlias.
     */
    private void setAlias (){
        aliasAndTags = new AliasAndTags();
        aliasAndTags.alias = SpUtils.getInstance(context).getString("loginid","");
        String tags  = SpUtils.getInstance(context).getString("tags","");
        String[] sArray =tags.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // 跳过不合法的标签
            if (ExampleUtil.isValidTagAndAlias(sTagItme)) {
                tagSet.add(sTagItme);
            }
        }
        aliasAndTags.tagSet = tagSet;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, aliasAndTags));
    }


    /**
     * Receives the push SDK's answer to setAliasAndTags. Code 0 reports the alias to the app
     * server through updatePush(false). Code 6002, a timeout as the log text says, queues the same
     * AliasAndTags again after 60 seconds. Any other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.e("aaa", logs);
                    updatePush(false);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.e("aaa", logs);
                    // 1000 * 60 is 60000 ms; the delayed message re-enters handleMessage, which
                    // calls setAliasAndTags again.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, aliasAndTags), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
                    break;
            }

        }

    };
    /**
     * Holds the alias and tag set that travel as Message.obj; setAlias fills it once and every
     * retry reuses the same instance.
     */
    class AliasAndTags implements Serializable {
        String alias;
        Set<String> tagSet;
    }
    /**
     * Sends a PUT with a JSON body of app_type "21" and registration_id, which is either the alias
     * or the literal "[clear]" when isCancel is true, with the stored token as the Authorization
     * header. A failed request schedules the alias step again after a minute, and that step calls
     * this method again on success, so the two keep cycling until the server answers or onDestroy
     * removes the pending message.
     */
    private void updatePush(boolean isCancel){
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("app_type", "21");
        if(isCancel){
            hasMap.put("registration_id", "[clear]");
        }else{
            hasMap.put("registration_id",aliasAndTags.alias);
        }
        Gson gson = new Gson();
        try {
            // Gson turns the map into one JSON object, for example
            // {"app_type":"21","registration_id":"u1"}; UTF-8 is a charset every Java runtime
            // supports, so the catch is not reached in practice.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateUserJPushId,params,new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                Log.e(TAG, "updatePush failed: " + msg);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, aliasAndTags), 1000 * 60);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // On success the reply is only parsed and logged; a reply without errcode or msg
                // ends in the catch.
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    UtilLog.e("tag",responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    int errorStatus = Integer.parseInt(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * looper. It expects an AliasAndTags in msg.obj for MSG_SET_ALIAS and logs any other code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("aaa", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            ((AliasAndTags)msg.obj).alias, ((AliasAndTags)msg.obj).tagSet, mAliasCallback);
                    break;

                default:
                    Log.i("aaa", "Unhandled msg - " + msg.what);
            }
        }
    };
    /*获取待处理任务并写入日历提醒*/
    private  void getTipsTasks() {
        String token = SpUtils.getInstance(context).get(
                "token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getTipsTasks,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getTipsTasks",responseInfo.result.toString());
                try {
					JSONObject json = new JSONObject(responseInfo.result);
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					if(str.equals("200")){
						GetTipsTasks getTipsTasks =JsonUtils.ToGson(msg , GetTipsTasks.class);
                        if(getTipsTasks.tasks!=null&&getTipsTasks.tasks.size()>0){
                            insertCalander(getTipsTasks.tasks);
                        }
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /*回调*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && null != data) {

            switch (requestCode) {
                case TO_XIANGCE:
                    path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                    } else {
                        Log.e("tag", "TO_XIANGCE");
                        compressPhoto();
                    }

                    break;

                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    path = AlbumUtils.getPhoto(data, context);

                    Log.e("tag", "TO_ZHAOXIANGJI");
                    compressPhoto();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Shows the upload progress dialog on the UI thread, then starts a background task that
     * decodes the picture at reduced size and saves it as a JPEG under external storage.
     * onPostExecute uploads path, which holds the new JPEG path when saving worked and the
     * original path when decoding returned null or saving threw. The dialog is dismissed only in
     * the upload callbacks.
     */
    private AsyncTask<Void, Void, Void> compressPhoto() {

        dialog = Util.createProgressDialog(context, "正在上传");
        dialog.show();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the first decode fills outWidth and outHeight
                // without allocating pixels, so the sample size can be chosen before the full
                // decode.
                ops.inJustDecodeBounds = true;
                // 先只读取图片尺寸
                BitmapFactory.decodeFile(path, ops);
                // Target box is 480 wide by 800 high; see calculateInSampleSize for how the factor
                // is picked.
                ops.inSampleSize = calculateInSampleSize(ops, 480, 800);
                ops.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeFile(path, ops);
                // A null bitmap means the file could not be decoded; path then stays unchanged and
                // the original file is uploaded.
                if (bm == null) {
                    return null;
                }
                int w = bm.getWidth();
                int h = bm.getHeight();
                try {
                    Bitmap bmm = Bitmap.createBitmap(bm, 0, 0, w, h);

                    // 保存图片
                    String saveDir = Environment.getExternalStorageDirectory()
                            .toString() + "/meitian_photos";
                    File dir = new File(saveDir);// 创建保存目录
                    // mkdir creates only the last directory, which is enough because the external
                    // storage root already exists.
                    if (!dir.exists())
                        dir.mkdir();

                    // 创建文件
                    String filename = path.substring(path.lastIndexOf("."));
                    File file = new File(saveDir, filename);

                    FileOutputStream fOut = new FileOutputStream(file);

                    // JPEG quality 50 trades image detail for a smaller upload.
                    bmm.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                    fOut.flush();
                    fOut.close();
                    // path changes only after the stream is flushed and closed, so an exception
                    // during writing leaves the original path in place.
                    path = file.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                updateUserIcon(path);
            }
        }.execute();

        return task;
    }
    /*更新用户的头像*/
    private void updateUserIcon(String path) {
        String token = SpUtils.getInstance(getApplicationContext()).getString(
                "token", null);
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("imgKey", "user_pic");
        params.addBodyParameter("file", new File(path));
        utils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateUserImg,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Log.e("Person_fails", "上传不成功");
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传不成功",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        Log.e("Person_success", "上传成功");
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String str = json.getString("errcode");
                            JSONObject msg = json.getJSONObject("msg");
                            if (str.equals("200")) {
                                Toast.makeText(getApplicationContext(), "上传成功",
                                        Toast.LENGTH_SHORT).show();
                                String file = msg.getString("file");
                                myPager.setIcon(file);
                            } else {
                                ToastUtils.shortgmsg(context, "上传失败" + msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * First deletes any calendar with this app's name, account name and type, then inserts a fresh
     * one as a sync adapter, because the calendar provider accepts calendar inserts only from
     * sync-adapter callers. It then queries all calendars and uses the last row's _ID for every
     * event. Each task becomes one event on its expected date from 9:00 to 23:00 with an alarm and
     * a reminder 10 minutes before the start.
     */
    private  void insertCalander(List<GetTipsTasks.Task> task) {
        String calanderURL = "content://com.android.calendar/calendars";
        String calanderEventURL = "content://com.android.calendar/events";
        String calanderRemiderURL = "content://com.android.calendar/reminders";
        // The selection matches only this app's reminder calendar, which is removed before the
        // new one is inserted.
        getContentResolver().delete(Uri.parse(calanderURL),
                CalendarContract.Calendars.NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                        + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{"任务提醒", "calendar@mail.example", "com.android.exchange"});
        // The device's default zone is used for the calendar's own time zone, while each event
        // below sets Asia/Shanghai as its event zone.
        TimeZone tz = TimeZone.getDefault(); // 获取默认时区
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, "任务提醒");
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, "calendar@mail.example");
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange");
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "任务提醒");
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, -9206951);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, tz.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "calendar@mail.example");
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // CALLER_IS_SYNCADAPTER plus matching account name and type form the sync-adapter URI that
        // the insert above needs.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "calendar@mail.example")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange")
                .build();
        getContentResolver().insert(calendarUri, value);

        //获取要插入的日历账户ID
        if (task!=null&&task.size()>0){

            // Unfiltered query over every calendar on the device; the cursor is closed both at the
            // early return and after the loop.
            Cursor userCursor = getContentResolver().query(Uri.parse(calanderURL),
                    null, null, null, null);
            for(int i=0;i<task.size();i++){
                // With no calendar rows the method shows a toast and returns on the first task, so
                // no events are written.
                if (userCursor.getCount() <= 0) {
                    ToastUtils.shortgmsg(context,"没有账户，请先添加日历账户");
                    userCursor.close();
                    return;
                }
                // The last row's _ID is taken as the target calendar id for every task in this
                // call.
                userCursor.moveToLast();
                String calId = userCursor.getString(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
                ContentValues event = new ContentValues();
                event.put("title", "施工安全监管软件");
                event.put("description", "您有" + task.get(i).count + "条待处理任务");
                event.put("calendar_id", calId); //插入账户的ID

                System.out.println("calId: " + calId);
                // The substrings below expect the year at 0–4, the month at 5–7 and the day at
                // 8–10 of the formatted string; a shorter string throws
                // StringIndexOutOfBoundsException.
                String time = TimeTools.parseTime(task.get(i).expected_time,TimeTools.BAR_YMD_HM);
                Log.i("time",time);
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.set(Calendar.YEAR, Integer.parseInt(time.substring(0, 4)));
                // Calendar months start at zero, so a month field of "03" is stored as 2.
                mCalendar.set(Calendar.MONTH, Integer.parseInt(time.substring(5, 7))-1);
                mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(time.substring(8, 10)));
                // The event spans 9:00 to 23:00 of that day.
                mCalendar.set(Calendar.HOUR_OF_DAY, 9);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);
                // start is that date at 9:00:00.000 local time; only the hour changes for end, so
                // every event lasts 14 hours, up to 23:00.
                long start = mCalendar.getTime().getTime();
                mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                long end = mCalendar.getTime().getTime();
                event.put(CalendarContract.Events.DTSTART, start);
                event.put(CalendarContract.Events.DTEND, end);
                event.put(CalendarContract.Events.HAS_ALARM, 1); //设置有闹钟提醒
                event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");  //这个是时区，必须有，
                //添加事件
                Uri newEvent = getContentResolver().insert(Uri.parse(calanderEventURL), event);
                //事件提醒的设定
                long id = Long.parseLong(newEvent.getLastPathSegment());
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, id);
                // 提前10分钟有提醒
                values.put(CalendarContract.Reminders.MINUTES, 10);
                getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
            }
            userCursor.close();
        }
    }
    /*被挤下后提示*/
    private void showConflictDialog() {
        ToastUtils.imgmsg(this,"您的账号在别的设备登录，请重新登录",false);
    }

    /**
     * Reads the chat credentials passed by the starting intent; each is null when the extra is
     * absent. It also sends a stored error report when the message, code and type are all present;
     * uploadServer removes them only after the server accepts the report.
     */
    private void fetchIntent() {

        Intent intent = getIntent();
        chatUserName = intent.getStringExtra("chatUserName");
        chatPassword = intent.getStringExtra("chatPassword");

        /*上报未处理的错误*/
        String err_msg = SpUtils.getInstance(context).get(SpUtils.ERR_MSG,null);
        String err_code = SpUtils.getInstance(context).get(SpUtils.ERR_CODE,null);
        String err_type = SpUtils.getInstance(context).get(SpUtils.ERR_TYPE,null);
        if(err_msg!=null&&err_code!=null&&err_type!=null){
            uploadServer(err_msg,err_code,err_type);
        }

    }

    /*滑动页面时切换底部图标选中状态*/
    private void bindListener() {
        main_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        iv_project.setSelected(true);
                        iv_message.setSelected(false);
                        iv_addresslist.setSelected(false);
                        iv_my.setSelected(false);
                        break;
                    case 1:
                        iv_project.setSelected(false);
                        iv_message.setSelected(true);
                        iv_addresslist.setSelected(false);
                        iv_my.setSelected(false);
                        break;
                    case 2:
                        iv_project.setSelected(false);
                        iv_message.setSelected(false);
                        iv_addresslist.setSelected(true);
                        iv_my.setSelected(false);
                        break;
                    case 3:
                        iv_project.setSelected(false);
                        iv_message.setSelected(false);
                        iv_addresslist.setSelected(false);
                        iv_my.setSelected(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /*检测版本更新*/
    private void initUpdata() {
        PgyUpdateManager.register(this, new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(final String result) {

                final AppBean appBean = getAppBeanFromString(result);
                Util.showDialog(MainActivity.this, "有新版本是否更新?", "确定", "取消", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateManagerListener.startDownloadTask(MainActivity.this, appBean.getDownloadURL());
                    }
                }, null);
            }

            @Override
            public void onNoUpdateAvailable() {

            }
        });
    }
    /*下载apk*/
    private void downAPK(final AppBean appBean) {

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(appBean.getDownloadURL(), "/storage/emulated/0/" + appBean.getVersionCode() + ".apk", true,
                true, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {

                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        ToastUtils.shortgmsg(context, "路径失效");
                    }


                    /*下载安装包的进度*/
                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    /* 初始化视图 */
    private void initView() {

        /*滑动界面的适配器*/
        mainAdpter = new MainAdapter(getSupportFragmentManager());
        main_viewpager.setAdapter(mainAdpter);

        /*界面后台缓存的页数*/
        main_viewpager.setOffscreenPageLimit(5);

        rl_project.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        rl_addresslist.setOnClickListener(this);
        rl_my.setOnClickListener(this);

        iv_project.setSelected(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_project:
                iv_project.setSelected(true);
                iv_message.setSelected(false);
                iv_addresslist.setSelected(false);
                iv_my.setSelected(false);
                main_viewpager.setCurrentItem(0);
                break;
            case R.id.rl_message:
                iv_project.setSelected(false);
                iv_message.setSelected(true);
                iv_addresslist.setSelected(false);
                iv_my.setSelected(false);
                main_viewpager.setCurrentItem(1);
                refreshUIWithMessage();
                break;
            case R.id.rl_addresslist:
                iv_project.setSelected(false);
                iv_message.setSelected(false);
                iv_addresslist.setSelected(true);
                iv_my.setSelected(false);
                main_viewpager.setCurrentItem(2);
                break;
            case R.id.rl_my:
                iv_project.setSelected(false);
                iv_message.setSelected(false);
                iv_addresslist.setSelected(false);
                iv_my.setSelected(true);
                main_viewpager.setCurrentItem(3);
                break;


        }
    }


    /**
     * 刷新未读消息数
     */
    public void updateUnreadLabel() {

        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            tv_unreadmsg_number.setText(String.valueOf(count));
            tv_unreadmsg_number.setVisibility(View.VISIBLE);
        } else {
            tv_unreadmsg_number.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取未读消息数
     *
     * @return 未读消息总数
     */
    public int getUnreadMsgCountTotal() {
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }


    /*上传错误日志*/
    private void uploadServer(String err_msg,String err_code,String err_type) {
        String os_version = Build.VERSION.RELEASE;

        PackageManager pm = context.getPackageManager();
        String app_name = context.getApplicationInfo().loadLabel(pm)
                .toString();// 程序名字

        String version = "未知版本";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionName + "";// 程序版本

        } catch (PackageManager.NameNotFoundException e) {

        }
        String device_model = Build.MODEL;// 手机型号
        ToastUtils.shortgmsg(context, "程序出现异常,即将退出");

        String url = ConstantUtils.addMobileError;

        String token = SpUtils.getInstance(context).get("token",
                null);
        RequestParams params = new RequestParams();

        if (token != null) {
            params.addHeader("Authorization", token);
        }

        params.addBodyParameter("os", "Android");
        params.addBodyParameter("os_version", os_version);
        params.addBodyParameter("app_name", app_name);
        params.addBodyParameter("app_version", version);
        params.addBodyParameter("device_model", device_model);
        params.addBodyParameter("api_name", ConstantUtils.base_url_host);
        params.addBodyParameter("api_info", "params");
        params.addBodyParameter("err_type", err_type);
        params.addBodyParameter("err_msg", err_msg);
        params.addBodyParameter("err_code", err_code);


        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Log.i("addMobileError", "上传失败" + msg.toString());

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("addMobileError", responseInfo.result.toString());
                        /*上传成功就把数据清空*/
                        try {

                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            if (errcode.equals("200")) {
                                /*上传成功*/

                                SpUtils.getInstance(context).remove(SpUtils.ERR_CODE);
                                SpUtils.getInstance(context).remove(SpUtils.ERR_MSG);
                                SpUtils.getInstance(context).remove(SpUtils.ERR_TYPE);
                                Log.i("error", "上传成功");
                            } else {
                                Log.i("error", "上传失败");
                            }


                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                });

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 消费所有触摸事件
        return true;
    }


    /*注册广播事件，当收到事件的时候，执行onReceive事件*/
    private void registerBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 主页面收到消息后，主要为了提示未读，实际消息内容需要到chat页面查询
                UtilLog.e("tag", main_viewpager.getCurrentItem() +"--main_viewpager.getCurrentItem()");
                // mFragments.get(2) is the AddresslistPager created by MainAdapter; the child
                // check skips the reload while the pager has no third child view.
                if (main_viewpager.getCurrentItem() == 2&& main_viewpager.getChildAt(2)!=null) {

                    ((AddresslistPager)mFragments.get(2)).initDatas();
                }
                updateUnreadLabel();
                updateUnreadMessage();
                mainAdpter.notifyDataSetChanged();
            }
        };

        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Counter of pending friend invitations, reset to zero at the start of each
     * updateUnreadMessage call.
     */
    int beinviteed_num = 0;

    /**
     * Loads all invitation records and, for each one with BEINVITEED status, posts a UI task that
     * shows the friend badge, shows the page's dot and increments beinviteed_num. When the counter
     * reads zero at the check below, the badge is hidden and showPoint is called again.
     */
    protected void updateUnreadMessage() {
        // 未处理的好友邀请数
        InviteMessgeDao inviteMessgeDao =new InviteMessgeDao(instance);
        List<InviteMessage> inviteMessages = inviteMessgeDao.getMessagesList();
        beinviteed_num=0;
        for (InviteMessage inviteMessage : inviteMessages) {
            if (inviteMessage.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_unreadmsg_friend.setVisibility(View.VISIBLE);
                        addresslistPager.showPoint();
                        beinviteed_num++;
                    }
                });
            }
        }
        UtilLog.e("tag", "main---beinviteed_num"+beinviteed_num);
        if (beinviteed_num == 0) {
            tv_unreadmsg_friend.setVisibility(View.GONE);
            addresslistPager .showPoint();
        }

    }

    /**
     * 解注册广播事件
     */
    private void unregisterBroadcastReceiver(){
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMChatManager.getInstance().unregisterEventListener(this);
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
        // Stops a pending alias retry, which would otherwise go on once a minute after the screen is gone.
        mHandler.removeMessages(MSG_SET_ALIAS);
        unregisterBroadcastReceiver();
        PgyUpdateManager.unregister();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("main", "onrestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("main", "onresume");
        if (isLogout) {
            SpUtils.getInstance(context).clear();
            DataCleanManager.cleanExternalCache(MainActivity.this);
            DataCleanManager.cleanInternalCache(MainActivity.this);
            DataCleanManager.cleanDatabases(MainActivity.this);
            try {
                EMChatManager.getInstance().endCall();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DHYTHXSDKHelper.getInstance().logout(true, new EMCallBack() {

                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            finish();
                            Intent intent = new Intent(context, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // isLogout is still true here because it is reset only after this
                            // extra is written, so Login always receives true on this path.
                            intent.putExtra("isLogout", isLogout);
                            startActivity(intent);
                            isLogout = false;
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        }
        updateUnreadLabel();
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventConversationListChanged});
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.i("main", "onResumeFragments");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i("main", "onStop");
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: { // 普通消息
                EMMessage message = (EMMessage) event.getData();

                DHYTHXSDKHelper.getInstance().getNotifier().onNewMsg(message);

                refreshUIWithMessage();
                break;
            }

            case EventOfflineMessage: {
                refreshUIWithMessage();
                break;
            }

            case EventConversationListChanged: {
                refreshUIWithMessage();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Always updates the unread badge; the message list refreshes only while page 1 is showing and
     * the message page exists.
     */
    public void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新bottom bar消息未读数
                updateUnreadLabel();
                if(main_viewpager.getCurrentItem() == 1&&messagepager!=null){
                    messagepager.refresh();
                }
            }
        });
    }


    /*滑动的Adapter*/

    class MainAdapter extends FragmentPagerAdapter {

        private Activity activity;

        public MainAdapter(FragmentManager fm) {
            super(fm);

            mFragments = new ArrayList<>();
            messagepager = new MessagePager();
            addresslistPager = new AddresslistPager();
            myPager = new MyPager();

            mFragments.add(new ProjectPager());
            mFragments.add(messagepager);
            mFragments.add(addresslistPager);
            mFragments.add(myPager);
        }

        @Override
        public Fragment getItem(int position) {

            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

    }

    /**
     * Logs into the chat server with the intent's user name and a password hashed twice with
     * MD5Utils. On success it registers the group and contact listeners and loads groups and
     * conversations. On error it shows a dialog whose "继续" button does nothing and whose "重试"
     * button calls this method again, so each failure can lead to another attempt. Exceptions
     * thrown while hashing or starting the login are only printed.
     */
    private void LoginChat() {
        String currentUsername = chatUserName;
        String currentPassword = chatPassword;
        try {
            currentPassword = MD5Utils.encode(MD5Utils.encode(currentPassword));
            EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

                @Override
                public void onSuccess() {
                    Log.i("EMLogin", "环信登录成功");
                    DHYTHXSDKHelper.getInstance().registerGroupAndContactListener();
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, final String message) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.i("EMLogin", "环信登录失败" + message);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.shortgmsg(getApplicationContext(),"登录失败");
                                    Util.showDialog(MainActivity.this, "聊天服务器登录失败,是否重试",
                                            "继续", "重试", new DialogButtonOnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }, new DialogButtonOnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    LoginChat();
                                                }
                                            });
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算inSampleSize，用于压缩图片
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return 采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // 源图片的宽度
        //源图片的高度
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            // 计算出实际宽度和目标宽度的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Handles chat disconnects on the UI thread. Only -1014 acts: it logs the chat session out,
     * stops push, sets isLogout for onResume, and starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. The -1023 branch and the network branch do nothing.
     */
    private class DHYTConnecttionListener implements EMConnectionListener{
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e("TAG", "error" + error);
                    if (error == -1023) {
                        // 帐号被移除
                    } else if (error == -1014) {
                        // 帐号在其他设备登录
                        DHYTHXSDKHelper.getInstance().logout(true, null);
                        JPushInterface.stopPush(getApplicationContext());
                        isLogout = true;
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (NetUtils.hasNetwork(MainActivity.this)) {
                        // 连接不到聊天服务器
                    }
                }

            });
        }
    }
    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i=new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
