/*
 * Lets the user compose a notice with a title, content, specialty, level, recipients, optional
 * pictures and a required signature, and posts it as one multipart request. fetchIntent reads
 * saved preferences and the "all" extra, initData sets the default selections, and bindListeners
 * wires the views to onClick and to the option rows. Pickers and child activities report back
 * through onActivityResult, which fills projectList, unitTypes, upLoadFilePathList and picPath.
 * The tv_finish click checks the form and then calls addInform. The push field holds the recipient
 * mode ("1" projects, "2" companies, "3" own company) and decides both the UI state and which id
 * list is sent.
 */
package com.fendevel.css.ui.inform;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.qhjbean.TypeCompanyListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.BasePicMarkActivity;
import com.fendevel.css.ui.BaseSignatureActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.ui.projectfragment.AddProjectActivity;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.StringUtil;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is the click listener for most bound views, so onClick must handle every id
 * registered in bindListeners.
 */
public class InformCommonNewActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_sign_icon)
    ImageView ivSignIcon;
    @BindView(R.id.iv_sign)
    ImageView ivSign;
    @BindView(R.id.tv_unit)
    TextView tvUnit;
    @BindView(R.id.tv_unit_name)
    TextView tvUnitName;
    @BindView(R.id.iv_inform_add_img)
    ImageView ivInformAddImg;
    @BindView(R.id.ll_inform_img_list)
    LinearLayout llInformImgList;
    @BindView(R.id.hsv_img_list)
    HorizontalScrollView hsvImgList;
    @BindView(R.id.iv_project)
    ImageView ivProject;
    @BindView(R.id.iv_company)
    ImageView ivCompany;
    @BindView(R.id.tv_project)
    TextView tvProject;
    @BindView(R.id.iv_add_project)
    ImageView ivAddProject;
    @BindView(R.id.iv_my_company)
    ImageView ivMyCompany;
    @BindView(R.id.ll_inform_profess)
    LinearLayout llInformProfess;
    @BindView(R.id.ll_inform_level)
    LinearLayout llInformLevel;
    @BindView(R.id.et_inform_title)
    EditText etInformTitle;
    @BindView(R.id.et_inform_content)
    EditText etInformContent;
    @BindView(R.id.tv_inform_content_tag)
    TextView tvInformContentTag;
    @BindView(R.id.tv_management)
    TextView tvManagement;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    /**
     * Holds the user level read from preferences; initData passes it to Integer.parseInt, so it
     * must be an integer string.
     */
    private String type;
    /**
     * Intent extra; "1" lets the user pick any number of projects, and any other value locks the
     * project recipient to the one saved in preferences.
     */
    private String all;
    private String unitId;
    private String unitName;
    private String projectName;
    private String project_task_id;
    /**
     * Request codes for startActivityForResult; CHANGE_PROJECT and CHANGE_COMPANY are also
     * expected back as the result codes of those pickers.
     */
    private static final int TO_XIANGCE = 0;
    private static final int TO_ZHAOXIANGJI = 1;
    private static final int CHANGE_PROJECT = 2;
    private static final int CHANGE_COMPANY = 3;
    private static final int TO_MARK_PIC = 5;
    private static final int TO_SIGN = 6;
    /**
     * Kept index-aligned with upLoadFilePathList and with the thumbnail children of
     * llInformImgList, so a thumbnail's tag can delete the matching entry from each.
     */
    private List<File> pictureFileList = new ArrayList<File>();
    /**
     * Single-element list holding the signature file; addInform rebuilds it on every submit.
     */
    private List<File> signFile = new ArrayList<>();
    /**
     * Defaults match the option at child index 1 being preselected in initData: level = 4 - 1 = 3
     * and specialty = 1.
     */
    private int level = 3;
    private int specialty = 1;
    /**
     * Stays empty until the signature activity returns a path, and tv_finish refuses to submit
     * while it is empty.
     */
    private String picPath = "";
    /**
     * Camera output path chosen before launching the camera; onActivityResult reads it back to
     * check that the photo was written.
     */
    private String curentZhaoxianjiPicPath;
    private List<String> upLoadFilePathList = new ArrayList<>();
    /**
     * Current recipient mode, sent as receiveType; onClick ignores a tap on the mode that is
     * already active.
     */
    private String push = "1";
    private List<ProjectListBean.ProjectBean> projectList = new ArrayList<>();
    private List<TypeCompanyListBean.UnitTypeBean> unitTypes = new ArrayList<>();
    /**
     * Used to post the scroll to the end of the picture strip so it runs after the new thumbnail
     * is added.
     */
    private Handler handler = new Handler();
    /**
     * Used as the only recipient project id when "all" is not "1".
     */
    private String projectGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.inform_common, R.id.ll_top, R.id.scroll_view);
        ButterKnife.bind(this);
        // The status bar is made transparent and viewTop shown only on API 21 and above; older
        // devices hide viewTop.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent must run before initData, which reads type and unitName; bindListeners comes
        // last so the defaults are already set.
        fetchIntent();
        initData();
        bindListeners();
    }

    private void initData() {
        // Child 0 of each option row is never an option (the listener loops start at 1), so index
        // 1 is the first choice and matches the field defaults.
        llInformLevel.getChildAt(1).setSelected(true);
        llInformProfess.getChildAt(1).setSelected(true);
        tvUnitName.setText(unitName);
        // Users with level 2 get a project-lead signature label; every other level gets the
        // engineer label.
        if (Integer.parseInt(type) == 2) {
            tvManagement.setText("项目负责人（签名）:");
        } else {
            tvManagement.setText("工程师（签名）:");
        }


        //默认选择项目
        setSendSelect(ivProject);

    }

    private void fetchIntent() {
        // All recipient ids and names come from saved preferences; only "all" comes from the
        // launching Intent.
        projectGroupId = SpUtils.getInstance(context).getString("project_group_id", "");
        type = SpUtils.getInstance(context).get("userlevel", "");
        all = getIntent().getStringExtra("all");
        unitId = SpUtils.getInstance(this).getString("unit_id", "");
        unitName = SpUtils.getInstance(this).getString("unit_name", "");
        projectName = SpUtils.getInstance(this).getString("project_name", "");

        // In single-project mode the recipient text is filled at once and the add and company
        // buttons are hidden, so only the project and own-company modes can be chosen.
        if (!"1".equals(all)) {
            tvProject.setText(projectName);
            tvProject.setVisibility(View.VISIBLE);
            ivAddProject.setVisibility(View.GONE);
            ivCompany.setVisibility(View.GONE);
        }

    }

    //统一控制一下选择
    private void setSendSelect(ImageView iv) {
        // Clears all three before selecting the given one, so exactly one recipient mode appears
        // selected even when iv is already selected.
        ivProject.setSelected(false);
        ivCompany.setSelected(false);
        ivMyCompany.setSelected(false);
        iv.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                this.finish();
                break;
            case R.id.iv_project://项目


                // Switching back to project mode with "all" set discards any earlier project picks
                // and shows the add button so projects must be chosen again.
                if (!"1".equals(push)) {

                    if ("1".equals(all)) {
                        push = "1";
                        projectList = new ArrayList<>();
                        tvProject.setText("");
                        tvProject.setVisibility(View.GONE);

                        setSendSelect(ivProject);
                        ivAddProject.setVisibility(View.VISIBLE);


                    } else {
                        // Without "all", the preset project name is restored and the add button is
                        // made invisible because the recipient is fixed.
                        push = "1";
                        tvProject.setText(projectName);
                        tvProject.setVisibility(View.VISIBLE);
                        setSendSelect(ivProject);
                        ivAddProject.setVisibility(View.INVISIBLE);
                    }

                }


                break;
            case R.id.iv_company://公司
                if (!"2".equals(push)) {

                    // Entering company mode resets unitTypes and clears the text, so the company
                    // picker must be used before the send check passes.
                    push = "2";
                    tvProject.setText("");
                    tvProject.setVisibility(View.GONE);
                    unitTypes = new ArrayList<>();
                    setSendSelect(ivCompany);
                    ivAddProject.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.iv_my_company://我的公司
                if (!"3".equals(push)) {

                    // Own-company mode needs no picker: the name comes from preferences and
                    // addInform sends unitId.
                    push = "3";

                    tvProject.setText(unitName);
                    tvProject.setVisibility(View.VISIBLE);
                    setSendSelect(ivMyCompany);
                    ivAddProject.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.iv_add_project:

                // The add button opens the project picker in mode "1", passing any current
                // projectList so earlier choices can be shown; mode "2" opens the company picker;
                // mode "3" does nothing.
                if ("1".equals(push)) {

                    Intent intent = new Intent(this, AddProjectActivity.class);
                    if (projectList != null && projectList.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("projectList", (Serializable) projectList);
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, CHANGE_PROJECT);
                } else if ("2".equals(push)) {
                    Intent intent = new Intent(this, AddTypeCompanyActivity.class);
                    startActivityForResult(intent, CHANGE_COMPANY);
                }

                break;

            case R.id.tv_finish:
                // Checks run in order and stop at the first failure: title, content, recipient
                // text, then signature. Pictures are optional. The recipient check only looks at
                // the text of tvProject.
                if (StringUtil.isNullOrEmpty(etInformTitle.getText().toString().trim())) {
                    Toast.makeText(context, "通知标题不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isNullOrEmpty(etInformContent.getText().toString().trim())) {
                    Toast.makeText(context, "通知内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isNullOrEmpty(tvProject.getText().toString().trim())) {
                    Toast.makeText(context, "发送不能为空", Toast.LENGTH_SHORT).show();
                }
                else if (StringUtil.isNullOrEmpty(picPath)) {
                    Toast.makeText(context, "您还没有签名", Toast.LENGTH_SHORT).show();
                }
                else {
                    addInform();
                }
                break;
            case R.id.iv_sign:
                // The signature screen returns the image path under "path", which onActivityResult
                // stores in picPath.
                Intent intent = new Intent(context, BaseSignatureActivity.class);
                startActivityForResult(intent, TO_SIGN);
                break;
            case R.id.iv_inform_add_img:
                ShowImagePicker();
                break;

            default:
                break;
        }
    }

    private void bindListeners() {
        rlBack.setOnClickListener(this);
        ivSign.setOnClickListener(this);
        ivInformAddImg.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        ivProject.setOnClickListener(this);
        ivCompany.setOnClickListener(this);
        ivMyCompany.setOnClickListener(this);
        ivAddProject.setOnClickListener(this);
        // Each specialty option stores its child index as a tag; tapping it sets specialty to that
        // index (child 2 gives 2) and selects only that child.
        for (int i = 1; i < llInformProfess.getChildCount(); i++) {
            final ImageView iv = (ImageView) llInformProfess.getChildAt(i);
            iv.setTag(i);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    specialty = index;
                    for (int k = 1; k < llInformProfess.getChildCount(); k++) {
                        ImageView iv = (ImageView) llInformProfess.getChildAt(k);
                        if (k == index) {
                            iv.setSelected(true);
                        } else {
                            iv.setSelected(false);
                        }
                    }
                }
            });
        }
        for (int i = 1; i < llInformLevel.getChildCount(); i++) {
            final ImageView iv = (ImageView) llInformLevel.getChildAt(i);
            iv.setTag(i);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    // Level counts down from the first option: child 1 gives 3, child 2 gives 2,
                    // child 3 gives 1.
                    level = 4 - index;
                    for (int k = 1; k < llInformLevel.getChildCount(); k++) {
                        ImageView iv = (ImageView) llInformLevel.getChildAt(k);
                        if (k == index) {
                            iv.setSelected(true);
                        } else {
                            iv.setSelected(false);
                        }
                    }
                }
            });
        }

    }


    private void addInform() {
        // The stored token is sent in the Authorization header by getHeaders below; the default is
        // null when no token is saved.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);

        //文件的key
        List<String> fileValueList = new ArrayList<String>();
        // Part names pair with allFileList by position, so pictures go under "file" and the
        // signature under "sign"; the two lists must be filled in the same order.
        fileValueList.add("file");
        fileValueList.add("sign");
        //文件的value

        List<List<File>> allFileList = new ArrayList<List<File>>();

        List<File> uploadFileList = new ArrayList<File>();
        // Upload files are built from upLoadFilePathList, which holds the final (possibly marked)
        // path of each picture.
        for (String item : upLoadFilePathList) {
            uploadFileList.add(new File(item));
        }


        allFileList.add(uploadFileList);
        UtilLog.e("tag", upLoadFilePathList.toString());

        //签名图片
        signFile.clear();
        // Clearing first keeps exactly one signature file, even when the user submits again after
        // a failed request.
        signFile.add(new File(picPath));
        allFileList.add(signFile);


        Map<String, Object> params = new HashMap<String, Object>();
        // All parameter values are sent as strings, built by concatenating with "".
        params.put("title", "" + etInformTitle.getText().toString().trim());
        params.put("specialty", "" + specialty);
        params.put("level", "" + level);

        params.put("receiveType", "" + push);//1项目 2公司 3我的公司


        // Returns early with a toast before the progress dialog is shown if projectList is empty.
        // Ids are taken only from items with isCheck set, and List.toString sends them as text
        // such as "[12, 15]".
        if ("1".equals(push)) {

            if ("1".equals(all)) {
                if (projectList == null || projectList.size() <= 0) {
                    ToastUtils.shortgmsg(this, "请选择发送的项目！");
                    return;
                }
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < projectList.size(); i++) {
                    if (projectList.get(i).isCheck) {
                        list.add(Integer.parseInt(projectList.get(i).project_group_id));
                    }
                }
                params.put("reciveProjectIds", list.toString());

            } else {

                List<Integer> list = new ArrayList<>();
                // In single-project mode the saved project_group_id is parsed and sent as a
                // one-element list.
                list.add(Integer.parseInt(projectGroupId));
                params.put("reciveProjectIds", list.toString());

            }

        } else if ("2".equals(push)) {

            // Companies are nested inside unit types; the loops flatten every checked unit across
            // all types into one id list.
            if (unitTypes == null || unitTypes.size() <= 0) {
                ToastUtils.shortgmsg(this, "请选择发送的公司！");
                return;
            }
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < unitTypes.size(); i++) {
                TypeCompanyListBean.UnitTypeBean unitTypeBean = unitTypes.get(i);
                for (int j = 0; j < unitTypeBean.units.size(); j++) {
                    if (unitTypeBean.units.get(j).isCheck) {
                        list.add(Integer.parseInt(unitTypeBean.units.get(j).unit_id));
                    }
                }
            }
            params.put("reciveUnitIds", list.toString());

        } else if ("3".equals(push)) {

            // Own-company mode sends the saved unitId as a one-element list.
            List<Integer> list = new ArrayList<>();
            list.add(Integer.parseInt(unitId));

            params.put("reciveUnitIds", list.toString());
        }

        params.put("content", "" + etInformContent.getText().toString().trim());


        // Each submit creates its own request queue; both callbacks dismiss the dialog and stop
        // that queue once the single request finishes.
        final Dialog dialog = Util.createProgressDialog(context, "正在添加...");
        dialog.show();
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest multipartRequest = new MultipartRequest(ConstantUtils.addExtraNoticeAndSign, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                mQueue.stop();
                UtilLog.e("tag", error.toString());
                Toast.makeText(context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                dialog.dismiss();
                mQueue.stop();
                UtilLog.e("tag", "返回的结果" + o);
                try {
                    // The response must be JSON with "errcode" and "msg". Code "200" sets
                    // RESULT_OK and closes the screen; any other code shows the server message;
                    // parse failures are only printed.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");

                    if ("200".equals(errcode)) {
                        Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, fileValueList, allFileList, params) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", token);
                return params;
            }
        };
        mQueue.add(multipartRequest);


    }


    private void ShowImagePicker() {
        // The first dialog button picks from the gallery under TO_XIANGCE; the second opens the
        // camera under TO_ZHAOXIANGJI.
        Util.showDialog(context, "选择图片方式", "相册", "拍照", new DialogButtonOnClickListener() {
            @Override
            public void onClick(View view) {
                // 相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, TO_XIANGCE);

            }
        }, new DialogButtonOnClickListener() {
            @Override
            public void onClick(View view) {
                // 拍照
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    // Creates DCIM if needed. The file name joins the current millis with the next
                    // picture number, e.g. 0_<millis>_3.jpg when two pictures are listed.
                    File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
                    if (!file1.exists()) {
                        file1.mkdirs();
                    }
                    // 文件
                    curentZhaoxianjiPicPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/DCIM/"
                            + '0' + "_" + System.currentTimeMillis() + "_" + (pictureFileList.size() + 1) + ".jpg";

                    File file = new File(curentZhaoxianjiPicPath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Passing EXTRA_OUTPUT makes the camera write to this file, so the result is
                    // checked by file existence rather than through returned data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, TO_ZHAOXIANGJI);
                } else {
                    Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The project picker signals success with CHANGE_PROJECT as its result code. The names of
        // checked projects are joined with commas, e.g. "A,B", to fill the recipient text.
        if (requestCode == CHANGE_PROJECT && resultCode == CHANGE_PROJECT) {
            //更换了发送项目
            projectList = (List<ProjectListBean.ProjectBean>) data.getSerializableExtra("projectList");

            String all = "";
            for (int i = 0; i < projectList.size(); i++) {
                if (projectList.get(i).isCheck) {
                    if (TextUtils.isEmpty(all)) {
                        all += projectList.get(i).name;
                    } else
                        all += "," + projectList.get(i).name;
                }
            }
            tvProject.setText(all);
            tvProject.setVisibility(View.VISIBLE);


        }
        // Same as the project branch, but the checked units from every unit type are joined into
        // one comma-separated list.
        if (requestCode == CHANGE_COMPANY && resultCode == CHANGE_COMPANY) {
            //更换了发送公司
            unitTypes = (List<TypeCompanyListBean.UnitTypeBean>) data.getSerializableExtra("units");

            String all = "";
            for (int i = 0; i < unitTypes.size(); i++) {
                TypeCompanyListBean.UnitTypeBean unitTypeBean = unitTypes.get(i);
                for (int j = 0; j < unitTypeBean.units.size(); j++) {
                    if (unitTypeBean.units.get(j).isCheck) {
                        if (TextUtils.isEmpty(all)) {
                            all += unitTypeBean.units.get(j).name;
                        } else {
                            all += "," + unitTypeBean.units.get(j).name;
                        }

                    }
                }
            }
            tvProject.setText(all);
            tvProject.setVisibility(View.VISIBLE);

        }

        // Gallery, marking and signature results need returned data; the camera result is handled
        // below, outside the data check.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case TO_XIANGCE:
                    // 相册
                    final String xiangceFilePath = AlbumUtils.getAlbumPath(data, context);
                    final File xiangceFile = new File(xiangceFilePath);
                    // 检查本地照片文件
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    } else {

                        Util.showDialog(context, "是否标记图片?", "否", "是", new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View view) {
                                upLoadFilePathList.add(xiangceFilePath);
                                addPictureImageView(xiangceFilePath);
                            }
                        }, new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, BasePicMarkActivity.class);
                                intent.putExtra("path", xiangceFilePath);
                                startActivityForResult(intent, TO_MARK_PIC);

                            }
                        });


                        UtilLog.e("tag", "相册调用是否成功" + xiangceFilePath);
                    }
                    break;


                case TO_MARK_PIC:
                    // The mark screen returns a list of paths; only the first is added for upload
                    // and display.
                    List<String> picPathList = (List<String>) data.getSerializableExtra("picPathList");

                    upLoadFilePathList.add(picPathList.get(0));
                    addPictureImageView(picPathList.get(0));


                    break;

                case TO_SIGN:
                    picPath = data.getStringExtra("path");
                    ImageLoader.getInstance().displayImage("file://" + picPath, ivSignIcon);
                    break;

                default:
                    break;
            }
        }
        // Runs only if the camera actually wrote the file at the saved path; then it offers the
        // same mark-or-add choice as the gallery, using the camera path.
        if (requestCode == TO_ZHAOXIANGJI && resultCode == RESULT_OK) {
            // 拍照
            File file = new File(curentZhaoxianjiPicPath);

            if (file.exists()) {
                Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();

                try {
                    Util.showDialog(context, "是否标记图片?", "否", "是", new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addPictureImageView(curentZhaoxianjiPicPath);
                            upLoadFilePathList.add(curentZhaoxianjiPicPath);
                        }
                    }, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, BasePicMarkActivity.class);
                            intent.putExtra("path", curentZhaoxianjiPicPath);
                            startActivityForResult(intent, TO_MARK_PIC);

                        }
                    });

                } catch (Exception e) {
                }

            }
        }
    }

    private void addPictureImageView(final String picPath) {
        // Appending here while the caller appends to upLoadFilePathList keeps both lists and the
        // strip children at the same index.
        pictureFileList.add(new File(picPath));

        final View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv_task_content = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_is_upload = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        iv_is_upload.setVisibility(View.GONE);

        // Each thumbnail is 60dp square with a 10dp right margin, and Glide center-crops the local
        // file into it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60));
        layoutParams.rightMargin = Util.dip2px(context, 10);
        Glide.with(this).load("file://" + picPath).centerCrop().into(iv_task_content);
        llInformImgList.addView(view, layoutParams);

        // Posted so the scroll runs after the new child is laid out; scrolling at once would stop
        // short of the new thumbnail.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hsvImgList.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });


        // The tag is the thumbnail's index in the three aligned lists; it is read again at delete
        // time because deletions renumber the tags.
        view.setTag(pictureFileList.size() - 1);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", picPath);
                startActivity(intent);
            }
        });
        // A long press asks for confirmation; the first button deletes, and the second does
        // nothing.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View button) {

                        // Removes the same index from the path list, the strip and the file list,
                        // then renumbers every remaining child so tags match positions again;
                        // deleting index 1 of three makes the old index 2 become 1.
                        int index = (int) view.getTag();
                        upLoadFilePathList.remove(index);
                        llInformImgList.removeViewAt(index);
                        pictureFileList.remove(index);
                        for (int i = 0; i < llInformImgList.getChildCount(); i++) {
                            View child = llInformImgList.getChildAt(i);
                            child.setTag(i);
                        }
                    }
                }, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View button) {

                    }
                });


                return true;
            }
        });
    }

}
