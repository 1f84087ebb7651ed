/*
 * Shows project groups as markers on an AMap 2D map inside a fragment, draws a fixed closed
 * polyline over the map, and opens a popup menu of links to other screens. When the activity is
 * created, the fragment starts an HTTP request for the groups and sets up the map and camera. A
 * successful response turns each group into a marker drawn from an inflated view, kept in markers
 * at the same index as its group. Tapping a marker opens a dialog whose buttons save that group's
 * fields through SpUtils and start other activities or an external map app. The fragment is also
 * the map's location source: it runs an AMap location client that stops after the first result,
 * and it forwards lifecycle calls to the MapView.
 */
package com.fendevel.css.ui.projectfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.details.CompanyDeatils;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.ui.Relatedparty;
import com.fendevel.css.ui.dailymanager.stackblur.StackBlurManager;
import com.fendevel.css.ui.inform.InformListActivity;
import com.fendevel.css.ui.inspectioncount.InspectionCountListActivity;
import com.fendevel.css.ui.inspectionplan.InspectionPlanActivity;
import com.fendevel.css.ui.newpersonmanage.NewPersonnelManageActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.Content_NoSccrollViewPager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because the only constructor takes a view pager instead of being the
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class ProjectFragmentMap extends Fragment implements View.OnClickListener, LocationSource, AMapLocationListener {

    /**
     * Stored in onAttach and used by every inflate, dialog, toast, SpUtils call and intent below,
     * so nothing here may run before the fragment is attached.
     */
    private Context context;
    private RelativeLayout rl_top;
    private boolean isShow;
    private AMap aMap;
    // 定位
    OnLocationChangedListener mListener;
    /**
     * Created lazily in activate, destroyed and nulled in deactivate, and destroyed again in
     * onDestroy if it still exists.
     */
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    /**
     * mapIcon, tv_project_name and iv_map_icon are overwritten by each addIconView call, so after
     * a load they hold only the last group's marker view.
     */
    private View mapIcon;
    private TextView tv_project_name;
    private ImageView iv_map_icon;
    /**
     * Index i here matches index i of projectListBean.groups; a group with unusable coordinates
     * gets a null entry so the onMarkerClick lookup stays aligned.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private StackBlurManager stackBlurManager;
    /**
     * Filled only by a successful getData response, and read by setMapData, addIconView and the
     * marker click listener.
     */
    private ProjectListBean projectListBean;
    /**
     * One PopupWindow, created in onActivityCreated and reused by showPop, which swaps its content
     * view on each opening.
     */
    private PopupWindow pw;
    private MapView map_view;
    private ImageView iv_right_mange;
    private ImageView iv_list;
    private RelativeLayout rl_manage;
    private Bitmap bitmap;
    private Drawable drawable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with the attached context and no parent, so the container
        // argument is not used.
        View view = View.inflate(context, R.layout.project_fragment_map, null);
        rl_manage = (RelativeLayout) view.findViewById(R.id.rl_manage);
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        map_view = (MapView) view.findViewById(R.id.map_view);
        iv_right_mange = (ImageView) view.findViewById(R.id.iv_right_mange);
        iv_list = (ImageView) view.findViewById(R.id.iv_list);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // MapView must be told about each lifecycle event, so onResume, onPause, onDestroy and
        // onSaveInstanceState each forward to map_view.
        map_view.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        map_view.onPause();
        Log.e("TAG", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TAG", "onDestroy");
        map_view.onDestroy();
        // The client exists only if activate ran and deactivate did not later null it.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The popup is created before any click can call showPop, which calls pw.setContentView
        // and pw.showAtLocation on it.
        pw = new PopupWindow(context);
        // getData only starts an asynchronous request; setMapData, which needs aMap, runs from its
        // callback after this method has assigned aMap below.
        getData();
        iv_list.setOnClickListener(this);
        rl_manage.setOnClickListener(this);
        // map_view.onCreate must run before getMap so that the map object exists.
        map_view.onCreate(savedInstanceState);
        aMap = map_view.getMap();
        // Fixed starting camera position, followed by zoom level 14; both updates are applied in
        // turn.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.514856, 113.889511)));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        // Enabling the location layer makes the map call activate on the LocationSource set on the
        // next line, which starts the location client.
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        aMap.setLocationSource(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        // The built-in locate button is hidden, so location comes only from the client started in
        // activate.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(true);
        setLine();
    }

    /**
     * Draws one fixed polyline from hard-coded points; it does not depend on the server data.
     */
    private void setLine() {
        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(new LatLng(22.4842142250, 113.8728848062));
        latLngs.add(new LatLng(22.4954433732, 113.8695955456));
        latLngs.add(new LatLng(22.4998594146, 113.8707628340));
        latLngs.add(new LatLng(22.5126400717, 113.8677363270));
        latLngs.add(new LatLng(22.5213126710, 113.8856792649));
        latLngs.add(new LatLng(22.5284540723, 113.8899543237));
        latLngs.add(new LatLng(22.5375155462, 113.8906550506));
        latLngs.add(new LatLng(22.5470288960, 113.9036313686));
        latLngs.add(new LatLng(22.5407491920, 113.9101028786));
        latLngs.add(new LatLng(22.5205567847, 113.9099443432));
        latLngs.add(new LatLng(22.5035140019, 113.8954348556));
        latLngs.add(new LatLng(22.4971050067, 113.8896793165));
        latLngs.add(new LatLng(22.4930393732, 113.8754885456));
        latLngs.add(new LatLng(22.4848822250, 113.8771968062));
        // This repeats the first point, so the 15-point line ends where it starts and draws a
        // closed outline.
        latLngs.add(new LatLng(22.4842142250, 113.8728848062));

        // Width 10 in an opaque color whose red channel is 255 and green and blue channels are 1.
        aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map_view.onSaveInstanceState(outState);
    }

    /**
     * The pager is kept so that the iv_list tap can switch it to page 1.
     */
    public ProjectFragmentMap(Content_NoSccrollViewPager vp_viewPager) {
        this.view_pager = vp_viewPager;
    }

    private Content_NoSccrollViewPager view_pager;

    @Override
    public void onClick(View v) {
        // One handler serves the fragment's own views (rl_manage, iv_list) and the rows inside the
        // popup; each popup row dismisses pw after starting its screen.
        switch (v.getId()) {
            case R.id.rl_inform:
                Intent intent = new Intent(context, InformListActivity.class);
                // The first four popup rows pass the extra "all" = "1"; the score, month report
                // and attendance rows pass no extras.
                intent.putExtra("all", "1");
                startActivity(intent);
                pw.dismiss();
                break;
            case R.id.ll_bg:
                pw.dismiss();
                break;
            case R.id.rl_announcement:
                Intent intent1 = new Intent(context, AnnouncementActivity.class);
                intent1.putExtra("all", "1");
                startActivity(intent1);
                pw.dismiss();
                break;
            case R.id.rl_inspection_plan:
                Intent intent2 = new Intent(context, InspectionPlanActivity.class);
                intent2.putExtra("all", "1");
                startActivity(intent2);
                pw.dismiss();
                break;
            case R.id.rl_inspection_count:
                Intent intent3 = new Intent(context, InspectionCountListActivity.class);
                intent3.putExtra("all", "1");
                startActivity(intent3);
                pw.dismiss();
                break;
            case R.id.rl_score_count:
                Intent intentScore = new Intent(context, MainScoreCountActivity.class);
                startActivity(intentScore);
                pw.dismiss();
                break;
            case R.id.rl_month_report:
                Intent intent_month = new Intent(context, PopMonthReportActivity.class);
                startActivity(intent_month);
                pw.dismiss();
                break;
            case R.id.rl_attendance:
                Intent intent_ab = new Intent(context, NewPersonnelManageActivity.class);
                startActivity(intent_ab);
                pw.dismiss();
                break;

            // Opens the popup; the popup rows then come back to this same switch.
            case R.id.rl_manage:
                showPop();
                break;
            case R.id.iv_list:
                view_pager.setCurrentItem(1);
                break;
        }
    }

    private void showPop() {

        // Picks one of two popup layouts; only unit_type "17", "18" or "19" gets the layout that
        // has the inspection plan and attendance rows, and a missing value falls back to "".
        String unit_type = SpUtils.getInstance(context).getString("unit_type", "");


        View view;
        // Each branch registers a click listener on exactly the rows its layout contains, because
        // findViewById returns null for a row the layout lacks.
        if ("19".equals(unit_type) || "18".equals(unit_type) || "17".equals(unit_type)) {

            view = View.inflate(context, R.layout.popupwindow_project_manage, null);
            RelativeLayout rl_announcement = (RelativeLayout) view.findViewById(R.id.rl_announcement);
            RelativeLayout rl_inspection_plan = (RelativeLayout) view.findViewById(R.id.rl_inspection_plan);
            RelativeLayout rl_inform = (RelativeLayout) view.findViewById(R.id.rl_inform);
            RelativeLayout rl_inspection_count = (RelativeLayout) view.findViewById(R.id.rl_inspection_count);
            RelativeLayout rl_score_count = (RelativeLayout) view.findViewById(R.id.rl_score_count);
            RelativeLayout rl_attendance = (RelativeLayout) view.findViewById(R.id.rl_attendance);
            RelativeLayout rl_month_report = (RelativeLayout) view.findViewById(R.id.rl_month_report);
            LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);

            rl_announcement.setOnClickListener(this);
            rl_inspection_plan.setOnClickListener(this);
            rl_month_report.setOnClickListener(this);
            rl_inform.setOnClickListener(this);
            rl_inspection_count.setOnClickListener(this);
            rl_score_count.setOnClickListener(this);
            rl_attendance.setOnClickListener(this);
            // ll_bg takes a click listener, so a tap on the popup's background dismisses it
            // through the ll_bg case in onClick.
            ll_bg.setOnClickListener(this);
            ll_bg.setBackgroundResource(R.drawable.pop_count_bg);
        } else {
            view = View.inflate(context, R.layout.popupwindow_project_no_manage, null);

            RelativeLayout rl_announcement = (RelativeLayout) view.findViewById(R.id.rl_announcement);
            RelativeLayout rl_inform = (RelativeLayout) view.findViewById(R.id.rl_inform);
            RelativeLayout rl_inspection_count = (RelativeLayout) view.findViewById(R.id.rl_inspection_count);
            RelativeLayout rl_score_count = (RelativeLayout) view.findViewById(R.id.rl_score_count);
            RelativeLayout rl_month_report = (RelativeLayout) view.findViewById(R.id.rl_month_report);
            LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);

            rl_announcement.setOnClickListener(this);
            rl_month_report.setOnClickListener(this);
            rl_inform.setOnClickListener(this);
            rl_inspection_count.setOnClickListener(this);
            rl_score_count.setOnClickListener(this);
            ll_bg.setOnClickListener(this);
            ll_bg.setBackgroundResource(R.drawable.pop_count_bg);
        }

        // The popup is as wide as the display (the factor 1.0 leaves the width unchanged) and as
        // tall as its parent allows.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的宽高
        pw.setWidth((int) (width * 1.0));
        pw.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setContentView(view);
        // The popup gets a non-null background, which PopupWindow needs on older Android versions
        // before outside-touch dismissal works.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(false);
        // Not focusable but touchable outside, so touches outside the content close the popup
        // without it taking key focus; it is then shown at the window's top-left corner, using
        // rl_top only for its window.
        pw.setOutsideTouchable(true);

        // 显示窗体
        pw.showAtLocation(rl_top, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Loads the project groups with the stored token as the Authorization header; a missing token
     * is read as null.
     */
    private void getData() {
        String token = SpUtils.getInstance(context).get("token", null);
        final HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectGroups + "/-1", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String err) {
                // Any transport failure only shows a toast; projectListBean stays unset and no
                // markers are added.
                Toast.makeText(context, "请检查网络是否连接，然后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // The body must be JSON with string fields errcode and msg; on code 200, msg
                    // holds the group list JSON that JsonUtils.ToGson turns into ProjectListBean,
                    // and on any other code msg is shown as a toast.
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", arg0.result);
                    if (Integer.parseInt(errcode) == 200) {
                        projectListBean = JsonUtils.ToGson(msg, ProjectListBean.class);
                        setMapData();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or missing fields are only printed, so the map keeps no
                    // markers.
                    e.printStackTrace();
                }
            }
        });
    }

    //设置地图数据
    private void setMapData() {
        // A null or empty group list adds nothing and sets no marker click listener.
        if (projectListBean.groups != null && projectListBean.groups.size() > 0) {
            // Markers are added in group order, which is what lets onMarkerClick map a marker back
            // to its group by index.
            for (int i = 0; i < projectListBean.groups.size(); i++) {
                addIconView(i);
            }

            // 定位
            aMap.setLocationSource(this);
            //给Marker设置点击事件
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Finds the tapped marker's position in markers and opens the dialog for the
                    // group at the same position; null entries never equal a real marker, so
                    // unplaced groups are skipped.
                    for (int i = 0; i < markers.size(); i++) {
                        if (marker.equals(markers.get(i))) {
                            showDialog(projectListBean.groups.get(i));
                        }
                    }
                    // Returning true marks the tap as handled, so the map does not do its default
                    // marker-tap behavior.
                    return true;
                }
            });
        }
    }

    /**
     * Copies the activity's top-level view into a bitmap through the view's drawing cache and
     * crops it to the display size, starting at the top-left corner.
     */
    public Bitmap myShot(Activity activity) {
        // 获取windows中最顶层的view
        View view = activity.getWindow().getDecorView();
        // The cache is built and then enabled before it is read, and it is released once the
        // bitmap has been copied out.
        view.buildDrawingCache();

        // 获取状态栏高度
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();

        // 获取屏幕宽和高
        int widths = display.getWidth();
        // Display width and height size the crop, so the drawing cache must be at least that large
        // or Bitmap.createBitmap throws.
        int heights = display.getHeight();

        // 允许当前窗口保存缓存信息
        view.setDrawingCacheEnabled(true);

        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, widths,
                heights);

        // 销毁缓存信息
        view.destroyDrawingCache();

        // The returned bitmap is a new copy, so it stays valid after destroyDrawingCache.
        return bmp;
    }

    //显示地图的dialog
    private void showDialog(final ProjectListBean.ProjectBean projectBean) {
        // The dialog is shown first, then resized to the screen width minus Util.dip2px(context,
        // 60), then its content is replaced with the same layout, so every view below is looked up
        // through window and not through view.
        View view = View.inflate(context, R.layout.qhj_project_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.show();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = screenWidth - Util.dip2px(context, 60);
        dialog.getWindow().setAttributes(params);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.qhj_project_dialog);


        TextView tv_project_name = (TextView) window.findViewById(R.id.tv_project_name);
        TextView tv_project = (TextView) window.findViewById(R.id.tv_project);
        TextView tv_company = (TextView) window.findViewById(R.id.tv_company);
        TextView tv_other = (TextView) window.findViewById(R.id.tv_other);
        ImageView iv_project_icon = (ImageView) window.findViewById(R.id.iv_project_icon);
        ImageView iv_map = (ImageView) window.findViewById(R.id.iv_map);
        TextView tv_user_name = (TextView) window.findViewById(R.id.tv_user_name);
        TextView tv_project_address = (TextView) window.findViewById(R.id.tv_project_address);
        TextView tv_design_company = (TextView) window.findViewById(R.id.tv_design_company);
        TextView tv_project_introduce = (TextView) window.findViewById(R.id.tv_project_introduce);
        TextView tv_other_content = (TextView) window.findViewById(R.id.tv_other_content);

        // Title reads "name(project_number)", drawn underlined; Java string concatenation writes a
        // null field as "null".
        tv_project_name.setText(projectBean.name + "(" + projectBean.project_number + ")");
        tv_project_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        // A null img1 is passed to Glide as a null model instead of being parsed, and
        // qh_project_icon is used as both the placeholder and the error image.
        Glide.with(context).load(projectBean.img1 == null ? null : Uri.parse(projectBean.img1)).error(R.drawable.qh_project_icon).placeholder(R.drawable.qh_project_icon).into(iv_project_icon);
        tv_user_name.setText("负  责  人：" + projectBean.duty_user + "    " + projectBean.duty_phone);
        // The address is province, city and district run together, with the street on a second
        // line only when street is non-empty.
        if (TextUtils.isEmpty(projectBean.street)) {
            tv_project_address.setText(projectBean.pro_name + projectBean.city_name + projectBean.district_name);
        } else {
            tv_project_address.setText(projectBean.pro_name + projectBean.city_name + projectBean.district_name + "\n" + projectBean.street);
        }
        // Appending "" turns a null design_unit or other_info into the text "null" instead of
        // passing null to setText.
        tv_design_company.setText(projectBean.design_unit + "");
        tv_other_content.setText(projectBean.other_info + "");
        tv_project_introduce.setText(projectBean.basicinfo);
        tv_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the group's fields to SpUtils before starting ManagementActivity; unit_id
                // becomes "" when the group has none.
                String project_group_id = projectBean.project_group_id;
                String unit_id = "";
                if (!TextUtils.isEmpty(projectBean.unit_id)) {
                    unit_id = projectBean.unit_id;
                }
                final String Sname = projectBean.name;
                Gson gson = new Gson();
                final String projectinfo = gson.toJson(projectBean);
                SpUtils.getInstance(context).save("unit_id_a", unit_id);
                SpUtils.getInstance(context).save("project_group_id", project_group_id);
                SpUtils.getInstance(context).save("proname", projectBean.name);
                SpUtils.getInstance(context).save("project_name", projectBean.name);
                SpUtils.getInstance(context).save("peojectgroupinfo", projectinfo);
                SpUtils.getInstance(context).save("projectgroupstarttime", projectBean.start_time + "");
                SpUtils.getInstance(context).save("url_icon", projectBean.img1 + "");

                // A non-numeric system returns here, after the earlier keys were already saved but
                // before "sytem" is saved, the activity starts or the dialog closes.
                int system;
                try {
                    system = Integer.parseInt(projectBean.system);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                SpUtils.getInstance(context).save("sytem", system);
                String s = SpUtils.getInstance(context).get("unit_type", null);
                Intent intent = new Intent(context, ManagementActivity.class);
                // The same values go both into SpUtils and into intent extras; Sname is sent under
                // both "Sname" and "name".
                intent.putExtra("unit_id", "" + unit_id);
                intent.putExtra("projectId", "" + project_group_id);
                intent.putExtra("Sname", Sname);
                intent.putExtra("name", Sname);
                intent.putExtra("projectInfo", projectinfo);
                intent.putExtra("system", projectBean.system);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        tv_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit id, which may be "null", is saved under SpUtils.OtherUnitInfo and also
                // passed as the unitId extra to CompanyDeatils.
                SpUtils.getInstance(context).save(SpUtils.OtherUnitInfo, projectBean.unit_id + "");

                Intent intent = new Intent(context, CompanyDeatils.class);
                intent.putExtra("unitId", projectBean.unit_id + "");
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        tv_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Relatedparty.class);
                String pro_id = projectBean.project_group_id;
                // Relatedparty gets no extras and reads project_group_id from SpUtils; the id is
                // parsed to int and turned back into a string before saving, so a non-numeric id
                // throws NumberFormatException here.
                int project_group_id = Integer.parseInt(pro_id);
                SpUtils.getInstance(context).save("project_group_id", Integer.toString(project_group_id));
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        iv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the package com.autonavi.minimap is installed, the group's name and
                // coordinates are put unescaped into an androidamap URI; Intent.getIntent throws
                // URISyntaxException if the string cannot be parsed, and that exception is only
                // printed.
                if (isAvilible(context, "com.autonavi.minimap")) {
                    try {
                        Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=前海巡查&poiname=" + projectBean.name + "&lat=" + projectBean.loc_lat + "&lon=" + projectBean.loc_lon + "&dev=0");
                        context.startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
                    Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        });


    }

    /**
     * Returns true only if some installed package has exactly this name; a null package list gives
     * an empty name list and so false.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从packageInfos中将包名字逐一取出，压入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pName = packageInfos.get(i).packageName;
                packageNames.add(pName);
            }
        }
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }


    /*
     * 添加图标信息
     */
    private void addIconView(int position) {
        // Builds the marker image by inflating a small view with the group's name and an icon,
        // then rendering that view into the marker with BitmapDescriptorFactory.fromView.
        mapIcon = View.inflate(context, R.layout.project_name_map, null);
        LinearLayout ll_all = (LinearLayout) mapIcon.findViewById(R.id.ll_all);
        tv_project_name = (TextView) mapIcon.findViewById(R.id.tv_project_name);
        iv_map_icon = (ImageView) mapIcon.findViewById(R.id.iv_map_icon);
        tv_project_name.setText(projectListBean.groups.get(position).name);

        // A system value of "0" gets the house icon; any other value, null included, gets the road
        // icon.
        if ("0".equals(projectListBean.groups.get(position).system)) {
            iv_map_icon.setBackgroundResource(R.drawable.map_house_icon);
        } else {
            iv_map_icon.setBackgroundResource(R.drawable.map_road_icon);
        }
        /*
         * 给Marker设置标注
         */
        MarkerOptions markerOption = new MarkerOptions();

        // A null or non-numeric loc_lat or loc_lon leaves this group without a marker. A null
        // entry is added so that markers stays aligned with groups.
        LatLng lat;
        try {
            lat = new LatLng(Double.parseDouble(projectListBean.groups.get(position).loc_lat), Double.parseDouble(projectListBean.groups.get(position).loc_lon));
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            markers.add(null);
            return;
        }
        // Anchor (0.9, 1) puts the coordinate at 90% of the icon's width along its bottom edge, so
        // the image sits up and to the left of the point.
        markerOption.position(lat);
        markerOption.anchor(0.9f, 1f);
        markerOption.icon(BitmapDescriptorFactory.fromView(mapIcon));
        markerOption.visible(true);
        Marker marker = aMap.addMarker(markerOption);
        markers.add(marker);
    }

    /**
     * 定位监听
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is replaced on every call, but a client is built and started only when none
        // exists, so repeated activation does not start a second client.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(context);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // Location starts in high-accuracy mode and reports to onLocationChanged on this
            // fragment.
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stopping and destroying the client and then nulling it lets the next activate build a
        // fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Results that arrive after deactivate, or null results, are ignored; any handled result
        // stops the client, so one fix, good or failed, ends location until it is started again.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                mlocationClient.stopLocation();
            } else {
                // Failed fixes are only logged with AMap's error code and error text; the map's
                // location layer is not updated.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                mlocationClient.stopLocation();
            }
        }
    }


}
