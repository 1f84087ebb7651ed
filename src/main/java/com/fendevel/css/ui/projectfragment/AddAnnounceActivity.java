/*
 * Screen for composing an announcement with a title, content, importance level and photos, then
 * posting it as a multipart request to one of three audiences. onCreate binds views, reads the
 * stored unit and project, and sets the defaults. onClick then changes the shared state: `level`,
 * the audience selector `push` ("1" via ivProject, "2" via ivCompany, "3" via ivMyCompany), and it
 * launches the pickers. onActivityResult merges picker results into `projectList`, `unitTypes`,
 * `photoPaths` and the thumbnail strip. submit reads all of that state only when send is tapped,
 * checks it, builds the parameters and sends them.
 */
package com.fendevel.css.ui.projectfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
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
import com.bumptech.glide.Glide;
import com.lling.photopicker.PhotoPickerActivity;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.qhjbean.TypeCompanyListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.ui.inform.AddTypeCompanyActivity;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.BasePopWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddAnnounceActivity extends BaseActivity {

    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.edt_title)
    EditText edtTitle;
    @BindView(R.id.edt_content)
    EditText edtContent;
    @BindView(R.id.iv_important)
    ImageView ivImportant;
    @BindView(R.id.iv_common)
    ImageView ivCommon;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.ll_photo_list)
    LinearLayout llPhotoList;
    @BindView(R.id.iv_project)
    ImageView ivProject;
    @BindView(R.id.iv_company)
    ImageView ivCompany;
    @BindView(R.id.iv_my_company)
    ImageView ivMyCompany;
    @BindView(R.id.tv_project)
    TextView tvProject;
    @BindView(R.id.iv_add_project)
    ImageView ivAddProject;
    @BindView(R.id.rl_all)
    RelativeLayout rlAll;
    @BindView(R.id.tv_send)
    TextView tvSend;

    /**
     * Paths of the chosen images, in the order they were added. Long-press deletion removes
     * entries from here, and submit turns them into `addFiles`.
     */
    private List<String> photoPaths = new ArrayList<String>();

    /**
     * Emptied and refilled from `photoPaths` on every submit, so a repeated attempt does not send
     * the same files twice.
     */
    private List<File> addFiles = new ArrayList<File>();

    private String token;
    /**
     * Defaults to "1", matching the ivImportant selection made in onCreate; ivCommon sets "0".
     */
    private String level = "1";
    private String all;//是否有全部1
    /**
     * Read from SpUtils in fetchIntent and used for the "my company" audience (push "3").
     */
    private String unitId;
    /**
     * Sent as the only project id when `all` is not "1".
     */
    private String projectGroupId;
    private String unitName;
    private String projectName;
    /////////拍照选择
    private static final int TO_XIANGCE = 0;// 调用相册的code
    private static final int TO_ZHAOXIANGJI = 1;// 调用拍照的code
    /**
     * CHANGE_PROJECT and CHANGE_COMPANY are only acted on when the child screen returns result
     * code 2 or 3 respectively.
     */
    private static final int CHANGE_PROJECT = 2;
    private static final int CHANGE_COMPANY = 3;
    private static final int PICK_PHOTO = 4;

    /**
     * Replaced by the list AddProjectActivity returns; each bean's isCheck marks whether it is a
     * chosen recipient. It is handed back to that screen so earlier checks reappear.
     */
    private List<ProjectListBean.ProjectBean> projectList = new ArrayList<ProjectListBean.ProjectBean>();

    /**
     * Audience selector: "1" projects, "2" chosen companies, "3" the stored unit. It starts at "1"
     * to match setSendSelect(ivProject) in onCreate.
     */
    private String push = "1";
    /**
     * Groups returned by AddTypeCompanyActivity, each holding units with their own isCheck flag.
     */
    private List<TypeCompanyListBean.UnitTypeBean> unitTypes = new ArrayList<TypeCompanyListBean.UnitTypeBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_announce);
        ButterKnife.bind(this);
        // viewTop is shown only under the same version check that makes the status bar
        // transparent, so content is not drawn under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        // fetchIntent must run first, because it hides controls depending on `all`. The two
        // selection calls then make the icons match the initial `level` and `push` values.
        fetchIntent();
        setListener();
        setLevelSelect(ivImportant);
        setSendSelect(ivProject);
    }

    /**
     * Only `all` comes from the intent; the unit and project values come from SpUtils with "" as
     * the fallback. When `all` is not "1", the label is fixed to the stored project name, and both
     * the add button and the company audience are hidden.
     */
    private void fetchIntent() {
        all = getIntent().getStringExtra("all");
        unitId = SpUtils.getInstance(AddAnnounceActivity.this).getString("unit_id", "");
        unitName = SpUtils.getInstance(AddAnnounceActivity.this).getString("unit_name", "");
        projectGroupId = SpUtils.getInstance(AddAnnounceActivity.this).getString("project_group_id", "");
        projectName = SpUtils.getInstance(AddAnnounceActivity.this).getString("project_name", "");

        if (!"1".equals(all)) {
            tvProject.setText(projectName);
            ivAddProject.setVisibility(View.GONE);
            ivCompany.setVisibility(View.GONE);
        }
    }

    /**
     * Radio-style: clears both level icons, then marks only the given one.
     */
    private void setLevelSelect(ImageView imageView) {
        ivImportant.setSelected(false);
        ivCommon.setSelected(false);
        imageView.setSelected(true);
    }

    /**
     * Same radio behaviour for the three audience icons.
     */
    private void setSendSelect(ImageView imageView) {
        ivProject.setSelected(false);
        ivCompany.setSelected(false);
        ivMyCompany.setSelected(false);
        imageView.setSelected(true);
    }

    /**
     * Every control routes to this activity's onClick, which switches on the view id.
     */
    private void setListener() {
        rlBack.setOnClickListener(this);
        ivImportant.setOnClickListener(this);
        ivCommon.setOnClickListener(this);
        ivTakePhoto.setOnClickListener(this);
        ivProject.setOnClickListener(this);
        ivCompany.setOnClickListener(this);
        ivMyCompany.setOnClickListener(this);
        ivAddProject.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_important:
                level = "1";
                setLevelSelect(ivImportant);
                break;
            case R.id.iv_common:
                level = "0";
                setLevelSelect(ivCommon);
                break;
            // Opens PhotoPickerActivity with the camera option and up to 9 images per pick. The
            // results arrive under PICK_PHOTO and are appended, so repeated picks accumulate
            // beyond 9 in total.
            case R.id.iv_take_photo: {
                // 启动相册选择
                boolean isShowCamera = true;    // 是否显示拍照按钮
                int selectedMode = 1;
                int maxNum = 9;                   // 最大选择图片数量
                Intent intent = new Intent(AddAnnounceActivity.this, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", isShowCamera);
                intent.putExtra("select_mode", selectedMode);
                intent.putExtra("max_num", maxNum);
                startActivityForResult(intent, PICK_PHOTO);
                break;
            }
            // The guard skips work when project mode is already active, so existing picks are not
            // wiped. With `all` "1", returning here clears the previous project choice and shows
            // the add button. Otherwise the stored project name is restored and the button is made
            // INVISIBLE, which keeps its layout space.
            case R.id.iv_project:
                if (!"1".equals(push)) {
                    if ("1".equals(all)) {
                        push = "1";
                        projectList = new ArrayList<ProjectListBean.ProjectBean>();
                        tvProject.setText("");
                        setSendSelect(ivProject);
                        ivAddProject.setVisibility(View.VISIBLE);
                    } else {
                        push = "1";
                        tvProject.setText(projectName);
                        setSendSelect(ivProject);
                        ivAddProject.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            // Entering company mode discards any earlier company selection and clears the label,
            // so a fresh pick is required before sending.
            case R.id.iv_company:
                if (!"2".equals(push)) {
                    push = "2";
                    tvProject.setText("");
                    unitTypes = new ArrayList<TypeCompanyListBean.UnitTypeBean>();
                    setSendSelect(ivCompany);
                    ivAddProject.setVisibility(View.VISIBLE);
                }
                break;
            // The own unit needs no picker, so the label shows `unitName` and the add button is
            // hidden.
            case R.id.iv_my_company:
                if (!"3".equals(push)) {
                    push = "3";
                    tvProject.setText(unitName);
                    setSendSelect(ivMyCompany);
                    ivAddProject.setVisibility(View.INVISIBLE);
                }
                break;
            // In project mode, the current `projectList` is passed only when it is non-empty, so
            // earlier checks survive a reopen. In company mode, no previous selection is passed.
            // In mode "3", nothing happens.
            case R.id.iv_add_project:
                if ("1".equals(push)) {
                    Intent intent = new Intent(AddAnnounceActivity.this, AddProjectActivity.class);
                    if (projectList != null && projectList.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("projectList", (Serializable) projectList);
                        intent.putExtras(bundle);
                    }
                    startActivityForResult(intent, CHANGE_PROJECT);
                } else if ("2".equals(push)) {
                    Intent intent = new Intent(AddAnnounceActivity.this, AddTypeCompanyActivity.class);
                    startActivityForResult(intent, CHANGE_COMPANY);
                }
                break;
            case R.id.tv_send:
                submit();
                break;
        }
    }

    /**
     * The token is read fresh on each send. Checks run in order: title, then content, then
     * audience; each failure shows a toast and sends nothing. Ids are sent as List.toString()
     * text, e.g. checked ids 12 and 7 become "[12, 7]".
     */
    private void submit() {
        token = SpUtils.getInstance(context).get("token", null);
        Map<String, String> mParams = new HashMap<String, String>();
        if (TextUtils.isEmpty(edtTitle.getText().toString().trim())) {
            ToastUtils.shortgmsg(AddAnnounceActivity.this, "公告标题不能为空！");
        } else if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtils.shortgmsg(AddAnnounceActivity.this, "公告内容不能为空！");
        } else {
            if ("1".equals(push)) {
                if ("1".equals(all)) {
                    // An empty list blocks sending. A non-empty list with nothing checked still
                    // sends "[]".
                    if (projectList != null && projectList.size() > 0) {
                        List<Integer> list = new ArrayList<Integer>();
                        for (int i=0;i<projectList.size();i++) {
                            if (projectList.get(i).isCheck) {
                                list.add(Integer.parseInt(projectList.get(i).project_group_id));
                            }
                        }
                        mParams.put("project_group_ids", list.toString());
                    } else {
                        ToastUtils.shortgmsg(AddAnnounceActivity.this, "请选择发送的项目！");
                        return;
                    }

                } else {
                    // Without `all`, the only target is the stored project group, sent as a
                    // one-element list like "[5]".
                    List<Integer> list = new ArrayList<Integer>();
                    list.add(Integer.parseInt(projectGroupId));
                    mParams.put("project_group_ids", list.toString());
                }
            } else if ("2".equals(push)) {
                if (unitTypes != null && unitTypes.size() > 0) {
                    List<Integer> list = new ArrayList<Integer>();
                    // Flattens the checked units across all groups. Two groups with checked units
                    // 3 and then 8, 9 yield "[3, 8, 9]".
                    for (int i=0;i<unitTypes.size();i++) {
                        TypeCompanyListBean.UnitTypeBean unitTypeBean = unitTypes.get(i);
                        for (int j=0;j<unitTypeBean.units.size();j++) {
                            if (unitTypeBean.units.get(j).isCheck) {
                                list.add(Integer.parseInt(unitTypeBean.units.get(j).unit_id));
                            }
                        }
                    }
                    mParams.put("unit_ids", list.toString());
                } else {
                    ToastUtils.shortgmsg(AddAnnounceActivity.this, "请选择发送的公司！");
                    return;
                }
            } else if ("3".equals(push)) {
                // Mode "3" always targets the single stored unit id.
                List<Integer> list = new ArrayList<Integer>();
                list.add(Integer.parseInt(unitId));
                mParams.put("unit_ids", list.toString());
            }
            mParams.put("title", edtTitle.getText().toString().trim());
            mParams.put("content", edtContent.getText().toString().trim());
            mParams.put("level", level);

            addFiles.clear();
            for (int i = 0;i<photoPaths.size();i++) {
                addFiles.add(new File(photoPaths.get(i)));
            }
            // The dialog is dismissed in both callbacks. The queue is created for this one request
            // and stopped once it answers.
            Dialog dialog = Util.createProgressDialog(context, "正在提交");
            dialog.show();
            RequestQueue mQueue = Volley.newRequestQueue(context);

            // The arguments are the announcement URL, the error listener, the success listener,
            // "files" as the name given with `addFiles`, and the text parameters.
            MultipartRequest request = new MultipartRequest(ConstantUtils.addAnnouncement, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
                    dialog.dismiss();
                    mQueue.stop();
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Log.e("tag", "返回的结果" + response);
                    dialog.dismiss();
                    mQueue.stop();
                    try {

                        // Success means the "errcode" string equals "200". A body that is not
                        // JSON, or lacks "errcode" or "msg", throws here and ends in the catch
                        // with the failure toast. The activity closes only on success.
                        JSONObject json = new JSONObject(response.toString());
                        String errcode = json.getString("errcode");
                        json.getString("msg");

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
            },
                    "files", addFiles, mParams) {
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

    /**
     * Builds a two-entry popup (album, camera) whose listeners match the names by position. The
     * screen is dimmed to 0.7 while it is shown and restored to 1.0 when it is dismissed.
     */
    protected void showImagePicker() {
        String[] selectNames = {"相册", "拍照"};
        List<String> names = new ArrayList<String>();
        names.add(selectNames[0]);
        names.add(selectNames[1]);
        List<View.OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
        View.OnClickListener xiangce = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统的相册
                Intent intent = new Intent(
                        Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, TO_XIANGCE);
            }
        };
        View.OnClickListener paizhao = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path requires mounted external storage; otherwise it shows a toast
                // and starts no capture.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {// 检测sd是否可用
                    ToastUtils.shortgmsg(context, "SD卡不可用！");
                    return;

                }
                // 拍照存图片
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intentFromCapture, TO_ZHAOXIANGJI);
            }
        };
        listenerList.add(xiangce);
        listenerList.add(paizhao);
        // The popup is 80% of the screen width, with its height wrapping its content.
        int width = (int) (Util.getScreenWidth(context) * 0.8);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BasePopWindow pw = new BasePopWindow(context, names, null,
                listenerList, 2, width, height);

        pw.setBackgroudResouce(R.drawable.bg_add_construction_people); // 弹框底色通过此方法设置
        pw.showPWinParentCenter(rlAll);
        Util.setScreenAlpha(AddAnnounceActivity.this, 0.7f); // 获取屏幕参数设置半透
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(AddAnnounceActivity.this, 1.0f);
            }
        });
    }

    /**
     * The project and company branches check only their own result codes, not RESULT_OK. Each
     * rebuilds the label as a comma-joined list of the checked names, e.g. "A,B". The photo cases
     * below need RESULT_OK and non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANGE_PROJECT && resultCode == 2) {
            projectList = (List<ProjectListBean.ProjectBean>) data.getSerializableExtra("projectList");
            String company = "";
            for (int i=0;i<projectList.size();i++) {
                if (projectList.get(i).isCheck) {
                    if (TextUtils.isEmpty(company)) {
                        company = company + projectList.get(i).name;
                    } else {
                        company = company + "," + projectList.get(i).name;
                    }
                }
            }
            tvProject.setText(company);
        }
        if (requestCode == CHANGE_COMPANY && resultCode == 3) {
            unitTypes = (List<TypeCompanyListBean.UnitTypeBean>) data.getSerializableExtra("units");
            String units = "";
            for (int i=0;i<unitTypes.size();i++) {
                TypeCompanyListBean.UnitTypeBean unitTypeBean = unitTypes.get(i);
                for (int j=0;j<unitTypeBean.units.size();j++) {
                    if (unitTypeBean.units.get(j).isCheck) {
                        if (TextUtils.isEmpty(units)) {
                            units = units + unitTypeBean.units.get(j).name;
                        } else {
                            units = units + "," + unitTypeBean.units.get(j).name;
                        }
                    }
                }
            }
            tvProject.setText(units);
        }
        // 结果码不等于取消时候
        if (resultCode == Activity.RESULT_OK && data != null) {

            switch (requestCode) {
                // 读取相册图片
                case TO_XIANGCE:
                    // An album pick is added only if its resolved file exists; otherwise a toast
                    // is shown and the path is dropped.
                    String path = AlbumUtils.getAlbumPath(data, context);
                    File xiangceFile = new File(path);
                    if (!xiangceFile.exists()) {
                        ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
                        return;
                    }
                    photoPaths.add(path);
                    addPicToList(path);
                    break;
                // 拍照
                case TO_ZHAOXIANGJI:
                    Toast.makeText(getApplicationContext(), "拍摄成功",
                            Toast.LENGTH_SHORT).show();
                    // A camera result is added without an existence check.
                    String xiangce = AlbumUtils.getPhoto(data, context);
                    photoPaths.add(xiangce);
                    addPicToList(xiangce);
                    break;
                case PICK_PHOTO:
                    // The multi-picker returns its paths under "picker_result"; they are appended
                    // both to `photoPaths` and to the strip.
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("picker_result");
                    photoPaths.addAll(mSelectPath);
                    for (int i=0;i<mSelectPath.size();i++) {
                        addPicToList(mSelectPath.get(i));
                    }
                    break;
            }
        }
    }

    private void addPicToList(final String mime) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_photo,
                null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // This tag is only provisional, since the view is not yet added; the renumbering loop
        // after addView sets the real index.
        view.setTag(llPhotoList.getChildCount() - 1);
        Glide.with((Activity) this).load("file://" + mime).centerCrop().into(iv);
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
                Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first path equal to this one is removed, so a duplicated image
                        // loses one entry per deletion.
                        for (int i = 0; i < photoPaths.size(); i++) {
                            if (photoPaths.get(i).equals(mime)) {
                                photoPaths.remove(i);
                                break;
                            }
                        }
                        // The view is removed by its tag, then every remaining view is renumbered.
                        // With tags 0,1,2, deleting 1 leaves the other two as 0,1.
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
                return true;
            }
        });
        llPhotoList.addView(view, params);
        // Renumbering every child after each add keeps the tags equal to the positions, including
        // correcting the provisional tag of the new view.
        for (int i = 0; i < llPhotoList.getChildCount(); i++) {
            llPhotoList.getChildAt(i).setTag(i);
        }
    }

}
