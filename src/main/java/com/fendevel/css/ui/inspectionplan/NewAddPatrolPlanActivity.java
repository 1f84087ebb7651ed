/*
 * Builds and sends a new patrol plan: a title, content, linked projects, target groups, a start
 * time, one of four plan types and any photos, all posted as one multipart request. Project and
 * group choices come back from child screens through onActivityResult, which replaces the stored
 * lists and rewrites the labels as names joined by " / ". Photos are appended to photoPaths and
 * shown as thumbnails in llPhotoList, and a delete removes the path and the thumbnail together.
 * submit checks the visible labels and startTime, rebuilds the id and file lists from the stored
 * selections, and sends the token read in fetchIntent as the Authorization header.
 */
package com.fendevel.css.ui.inspectionplan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lling.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.InspectionGroupListBean;
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.ui.projectfragment.AddProjectActivity;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.BasePopWindow;
import com.fendevel.css.view.TimePickerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewAddPatrolPlanActivity extends BaseActivity {


    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.tv_project)
    TextView tvProject;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.tv_about_project)
    TextView tvAboutProject;
    @BindView(R.id.edt_desc)
    EditText edtDesc;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.tv_add_group)
    TextView tvAddGroup;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.iv_special)
    ImageView ivSpecial;
    @BindView(R.id.iv_regular)
    ImageView ivRegular;
    @BindView(R.id.iv_irregular)
    ImageView ivIrregular;
    @BindView(R.id.iv_weekend)
    ImageView ivWeekend;
    @BindView(R.id.tv_group)
    TextView tvGroup;
    /**
     * Stays null until the time picker is confirmed, and submit refuses to send while it is empty.
     */
    private String startTime;
    private String endTime;
    //标记paizhao
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int TO_XIANGCE = 0;
    /**
     * Local file paths of the chosen photos, kept in the order they were added; each one also has
     * a thumbnail in llPhotoList, and at submit each becomes a File in addFiles.
     */
    private List<String> photoPaths = new ArrayList<>();
    private List<File> addFiles = new ArrayList<>();
    private static final int PICK_PHOTO = 4;//多选图片
    private String token;
    private static final int CHANGE_PROJECT = 2;
    /**
     * The full list returned by AddProjectActivity with its isCheck flags, sent back when the
     * picker reopens so earlier checks are kept; only checked entries become project ids.
     */
    private List<ProjectListBean.ProjectBean> projectList = new ArrayList<>();
    /**
     * Every entry returned by the group screen counts as chosen; there is no per-entry flag here.
     */
    private List<InspectionGroupListBean.GroupBean> groupList = new ArrayList<>();
    private static final int CHANGE_GROUP = 3;
    /**
     * Both id lists are cleared and refilled on each submit from projectList, groupList or
     * project_group_id.
     */
    private List<Integer> projectIds = new ArrayList<>();//项目的id
    private List<Integer> groupIds = new ArrayList<>();//小组的id
    /**
     * When the caller passes a project id, the plan is tied to that single project and the project
     * picker stays hidden.
     */
    private String project_group_id;
    private String project_group_name;
    /**
     * Plan type sent to the server: "1" regular, "2" irregular, "3" special, "4" weekend, matching
     * the icons in onClick; the default "1" matches the icon selected in onCreate.
     */
    private String type = "1";
    /**
     * Created on the first submit and stopped in onDestroy, so it stays null if the user never
     * submits.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_inspection_plan);
        ButterKnife.bind(this);
        // The transparent status bar and the top spacer view are both used only on API 21 and
        // above, so the spacer keeps content below the status bar.
        if (Build.VERSION.SDK_INT >= 21)
            StatusBarUtil.setImgTransparent(this);
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent has to run before setListener, because setListener reads project_group_name
        // to decide which project label to show.
        fetchIntent();
        setListener();

        setTypeSelect(ivRegular);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    /**
     * Works like a radio group: all four type icons are cleared, then only the given one is marked
     * as selected.
     */
    private void setTypeSelect(ImageView imageView) {
        ivSpecial.setSelected(false);
        ivRegular.setSelected(false);
        ivIrregular.setSelected(false);
        ivWeekend.setSelected(false);
        imageView.setSelected(true);
    }

    private void fetchIntent() {
        // Defaults to null when no token is stored; the value is used as it is in the request
        // header.
        token = SpUtils.getInstance(context).get("token", null);

        project_group_id = getIntent().getStringExtra("project_group_id");//项目id
        project_group_name = getIntent().getStringExtra("project_group_name");//项目名称
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        tvAboutProject.setOnClickListener(this);
        // With a project name from the caller, the label is filled in at once, which also
        // satisfies the project check in submit, and the picker entry is hidden so the project
        // can't be changed.
        if (TextUtils.isEmpty(project_group_name)) {
            tvAboutProject.setVisibility(View.VISIBLE);
        } else {
            tvAboutProject.setVisibility(View.GONE);
            tvProject.setVisibility(View.VISIBLE);
            tvProject.setText("关联项目：" + project_group_name);
        }
        tvAddGroup.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        ivSpecial.setOnClickListener(this);
        ivRegular.setOnClickListener(this);
        ivIrregular.setOnClickListener(this);
        ivWeekend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_take_photo:
                // Opens the multi-photo picker with the camera shown, mode 1 and at most 9 photos
                // per pick; the results come back under PICK_PHOTO and are added to the photos
                // already chosen.
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                boolean showCamera = true;
                int selectedMode = 1;
                int maxNum = 9;
                intent.putExtra("is_show_camera", showCamera);
                intent.putExtra("select_mode", selectedMode);
                intent.putExtra("max_num", maxNum);
                startActivityForResult(intent, PICK_PHOTO);
                break;
            case R.id.tv_send:
                submit();
                break;
            case R.id.tv_start_time:
                showTimePicker(1);
                break;
            case R.id.iv_regular:
                type = "1";
                setTypeSelect(ivRegular);
                break;
            case R.id.iv_irregular:
                type = "2";
                setTypeSelect(ivIrregular);
                break;
            case R.id.iv_special:
                type = "3";
                setTypeSelect(ivSpecial);
                break;
            case R.id.iv_weekend:
                type = "4";
                setTypeSelect(ivWeekend);
                break;
            case R.id.tv_about_project:
                //修改项目名
                Intent intentProject = new Intent(this, AddProjectActivity.class);
                // The current list is passed back only when it is not empty, so the project screen
                // can show the earlier checks; the first time it opens without a list.
                if (projectList != null && projectList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("projectList", (Serializable) projectList);
                    intentProject.putExtras(bundle);
                }
                startActivityForResult(intentProject, CHANGE_PROJECT);
                break;
            case R.id.tv_add_group:
                //添加小组
                Intent group = new Intent(this, NewAddGroupActivity.class);
                if (groupList != null && groupList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("groupList", (Serializable) groupList);
                    group.putExtras(bundle);
                }
                startActivityForResult(group, CHANGE_GROUP);
                break;
        }
    }

    private void submit() {
        // The checks run in order and only the first failing one shows its toast; the project and
        // group checks read the label text, not the lists behind them.
        if (TextUtils.isEmpty(edtDesc.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "标题不能为空！");
        } else if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "内容不能为空！");
        } else if (TextUtils.isEmpty(tvProject.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "关联项目不能为空！");
        } else if (TextUtils.isEmpty(tvGroup.getText().toString().trim())) {
            ToastUtils.shortgmsg(this, "发送小组不能为空！");
        } else if (TextUtils.isEmpty(startTime)) {
            ToastUtils.shortgmsg(this, "开始时间不能为空！");
        } else {
            // 重新提交时不重复累加上一次的数据
            projectIds.clear();
            groupIds.clear();
            addFiles.clear();
            final Map<String, String> mParams = new HashMap<>();
            // With no project id from the caller, the checked entries of projectList supply the
            // ids; Integer.parseInt throws on an id that is not numeric, which stops submit before
            // the dialog opens.
            if (TextUtils.isEmpty(project_group_id)) {//没点击上个页面的一堆项目
                for (int i = 0; i < projectList.size(); i++) {
                    if (projectList.get(i).isCheck) {
                        projectIds.add(Integer.parseInt(projectList.get(i).project_group_id));
                    }
                }
            } else {
                projectIds.add(Integer.parseInt(project_group_id));
            }

            for (int i = 0; i < groupList.size(); i++) {
                groupIds.add(Integer.parseInt(groupList.get(i).patrol_plan_group_id));
            }
            // List.toString turns the ids into a bracketed list with ", " between them, for
            // example ids 10 and 15 give "[10, 15]", and an empty list gives "[]".
            mParams.put("project_group_ids", projectIds.toString());//[10,15]
            mParams.put("patrol_plan_group_ids", groupIds.toString());//[10,15] 存放patrol_plan_group_id
            mParams.put("title", edtDesc.getText().toString().trim());
            mParams.put("content", edtContent.getText().toString().trim());
            mParams.put("start_time", startTime);
            mParams.put("type", type);

            // Files are rebuilt from photoPaths on each send, so photos deleted earlier are not
            // uploaded.
            for (int j = 0; j < photoPaths.size(); j++) {
                addFiles.add(new File(photoPaths.get(j)));
            }

            // The progress dialog is closed in both the error and the response listener, so it
            // never outlives the request.
            final Dialog dialog = Util.createProgressDialog(context, "正在新建");
            dialog.show();
            // One request queue is created on the first submission and reused afterwards.
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(context);
            }
            // The anonymous subclass only adds the Authorization header; the URL, both listeners,
            // the "files" field name, the files and the text params all go to the constructor.
            MultipartRequest request = new MultipartRequest(ConstantUtils.addPatrolPlan,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                            dialog.dismiss();
                        }
                    }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    UtilLog.e("tag", "返回的结果" + response);
                    dialog.dismiss();

                    try {
                        JSONObject json = new JSONObject(response.toString());
                        // errcode is compared as the string "200". A reply missing errcode or msg
                        // throws into the catch, which shows the failure toast and keeps the screen
                        // open.
                        String errcode = json.getString("errcode");
                        json.getString("msg");
                        // Only errcode "200" counts as success and closes the screen; any other
                        // code keeps the form open so the user can send again.
                        if ("200".equals(errcode)) {
                            ToastUtils.imgmsg(context, "新建成功", true);
                            finish();
                        } else {
                            ToastUtils.imgmsg(context, "新建失败", false);
                        }
                    } catch (Exception e) {
                        ToastUtils.imgmsg(context, "新建失败", false);
                    }
                }
            }, "files", addFiles, mParams) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            mQueue.add(request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Projects come back with request code and result code both equal to 2, and the returned
        // list replaces projectList.
        if (requestCode == CHANGE_PROJECT && resultCode == CHANGE_PROJECT) {
            projectList = (List<ProjectListBean.ProjectBean>) data.getSerializableExtra("projectList");

            String company = "";

            // Only checked entries are joined; for example, checked projects A and B give "A / B".
            for (int i = 0; i < projectList.size(); i++) {
                if (projectList.get(i).isCheck) {
                    if (TextUtils.isEmpty(company)) {
                        company = company + projectList.get(i).name;
                    } else {
                        company = company + " / " + projectList.get(i).name;
                    }

                }
            }

            SpannableStringBuilder builderTitle = new SpannableStringBuilder(company);
            // Each indexOf search starts at bStart, and the loop's increment then moves past the
            // slash just styled. For "A / B" the slash at 2 gets spans over 2..3, the next search
            // from 3 finds nothing, and the loop breaks.
            for (int bStart = 0; bStart < company.length(); bStart++) {
                bStart = company.indexOf("/", bStart);
                if (bStart < 0) {
                    break;
                }
                ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.qh_blue_font));
                builderTitle.setSpan(redSpan, bStart, bStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                builderTitle.setSpan(span, bStart, bStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvProject.setText(builderTitle);
            // When no project is checked the label text is empty and the label is hidden, so
            // submit then stops at the project check.
            if (TextUtils.isEmpty(tvProject.getText().toString())) {
                tvProject.setVisibility(View.GONE);
            } else {
                tvProject.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Groups come back with request code 3 but result code 2, and every returned group is
        // joined into the label without filtering.
        if (requestCode == CHANGE_GROUP && resultCode == 2) {
            groupList = (List<InspectionGroupListBean.GroupBean>) data.getSerializableExtra("groupList");
            String group = "";
            for (int i = 0; i < groupList.size(); i++) {
                if (TextUtils.isEmpty(group)) {
                    group = group + groupList.get(i).group_name;
                } else {
                    group = group + " / " + groupList.get(i).group_name;
                }
            }

            SpannableStringBuilder builderTitle = new SpannableStringBuilder(group);
            for (int bStart = 0; bStart < group.length(); bStart++) {
                bStart = group.indexOf("/", bStart);
                if (bStart < 0) {
                    break;
                }
                ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.qh_blue_font));
                builderTitle.setSpan(redSpan, bStart, bStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                builderTitle.setSpan(span, bStart, bStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Unlike the project label, this one stays visible when empty; the empty text still
            // stops submit at the group check.
            tvGroup.setText(builderTitle);
            return;
        }

        // The album, camera and multi-photo results are handled only when the result is RESULT_OK
        // and data is not null.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {

                case TO_XIANGCE:
                    // An album path is kept only if the file exists on disk; otherwise the user
                    // gets a toast and nothing is added.
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    if (xiangceFile.exists()) {
                        photoPaths.add(path);
                        addPicToList(path);//把图片传过去
                    } else {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                    }
                    break;
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
                    String xiangce = AlbumUtils.getPhoto(data, context);
                    // The camera path is added without checking that the file exists.
                    photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
                case PICK_PHOTO:
                    // The picked paths are appended to the paths already chosen, and each one gets
                    // its own thumbnail.
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("picker_result");
                    photoPaths.addAll(mSelectPath);
                    for (int i = 0; i < mSelectPath.size(); i++) {
                        addPicToList(mSelectPath.get(i));//把图片传过去
                    }
                    break;
            }
        }

    }

    /**
     * i chooses the field being set: 1 for the start time and 2 for the end time. The choice is
     * held in pendingStart until confirmed, so cancelling leaves startTime unchanged.
     */
    private void showTimePicker(final int i) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        final String[] pendingStart = new String[1];
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // getTime fires each time the picker wheels move, so pendingStart holds the last
                // value shown.
                if (i == 1) {
                    pendingStart[0] = TimeTools.createTime(time);
                } else if (i == 2) {
                    endTime = TimeTools.createTime(time);
                }
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (i == 1) {
                    if (pendingStart[0] != null) {
                        startTime = pendingStart[0];
                    }
                    if (startTime != null) {
                        // The label shows only the first 11 characters of the formatted time.
                        tvStartTime.setText(TimeTools.parseTime(startTime).substring(0, 11));
                    } else {
                        // Keeps the first 10 digits of the 13-digit millisecond clock, which is
                        // whole seconds. For example, 1234567890123 becomes "1234567890". This
                        // fallback runs only when the picker was confirmed without being moved,
                        // because moving it sets the pending start time through getTime.
                        startTime = (System.currentTimeMillis() + "").substring(0, 10);
                        tvStartTime.setText(TimeTools.getCurTime().substring(0, 11));
                    }
                } else if (i == 2) {
                }
                pw_timepicker.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        // The screen is dimmed while the picker is open and restored in onDismiss, which covers
        // cancel, confirm and a tap outside.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        // Shown at the bottom of rlAll, centred horizontally and shifted 20 pixels to the left.
        pw_timepicker.showAtLocation(rlAll, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(NewAddPatrolPlanActivity.this, 1.0f);
            }
        });
    }

    /**
     * 添加图片到list
     *
     * @param mime
     */
    private void addPicToList(final String mime) {

        final View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        // Each thumbnail is 60 by 85 dp with a 10 dp gap on its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The loop after addView gives every child a tag equal to its index, so the tag set here
        // is replaced once the view is added.
        view.setTag(llPhotoList.getChildCount() - 1);//给对应父容器下的子项从0依次添加标签
        ImageLoader.getInstance().displayImage("file://" + mime, iv);

        //添加图片点击事件，点击查看大图，长按删除
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否",
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Only the first matching path is removed, so if the same photo
                                // was added twice, each delete removes one copy.
                                for (int i = 0; i < photoPaths.size(); i++) {
                                    if (photoPaths.get(i).equals(mime)) {
                                        photoPaths.remove(i);
                                        break;
                                    }
                                }

                                // The tag gives the thumbnail's current position. The views left
                                // after the removal are renumbered so later deletes hit the right
                                // view; for example, with tags 0, 1, 2, deleting 0 renumbers the
                                // other two to 0 and 1.
                                int index = (Integer) view.getTag();
                                llPhotoList.removeViewAt(index);
                                for (int i = 0; i < llPhotoList.getChildCount(); i++) {
                                    llPhotoList.getChildAt(i).setTag(i);
                                }
                            }
                        }, new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                // Returning true consumes the long press, so the click listener above does not
                // also open the full image.
                return true;
            }
        });
        llPhotoList.addView(view, params);
        // Renumbering after each add keeps every tag equal to its child index, which the delete
        // step relies on.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }

    }

    /**
     * Offers two choices, album and camera, whose results come back under TO_XIANGCE and
     * TO_ZHAOXIANGJI in onActivityResult.
     */
    protected void showImagePicker() {
        List<String> names = new ArrayList<>();
        names.add("相册");
        names.add("拍照");
        List<View.OnClickListener> listenerList = new ArrayList<>();
        View.OnClickListener xiangce = new View.OnClickListener() {// 相册
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };

        View.OnClickListener paizhao = new View.OnClickListener() {// 拍照
            @Override
            public void onClick(View v) {
                // The camera is started only when external storage is mounted; otherwise a toast
                // is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera, TO_ZHAOXIANGJI);
                } else {
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                }

            }
        };

        listenerList.add(xiangce);
        listenerList.add(paizhao);
        // The chooser is 80 percent of the screen width and only as tall as its content.
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2, width, height);
        pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
        pw.showPWinParentCenter(rlAll);

        // The dim is set after the popup is shown and removed again when it is dismissed.
        Util.setScreenAlpha(this, 0.7f);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(NewAddPatrolPlanActivity.this, 1.0f);
            }
        });
    }//选择图片的弹出框

}
