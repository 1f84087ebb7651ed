/*
 * Shows the hub for one project group: a grid of feature tiles picked by the user's unit type,
 * plus fixed shortcut rows, each opening another screen with the project id as an extra. onCreate
 * runs in a set order: bind views, read extras and unit type, build the tile list, then attach the
 * adapter and click handlers. Grid clicks dispatch on each tile's id rather than its position,
 * because list length and order depend on the unit type. Types 17, 18 and 19 also route tile 1 and
 * the personnel row differently.
 */
package com.fendevel.css.base.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.bean.NineInfo;
import com.fendevel.css.releaseManagement.ReleaseTaskActivity;
import com.fendevel.css.ui.RealTimeMonitorListActivity;
import com.fendevel.css.ui.ReferenceMaterialActivity;
import com.fendevel.css.ui.checkcountscore.CheckCountActivity;
import com.fendevel.css.ui.checkcountscore.CheckScoreActivity;
import com.fendevel.css.ui.constructionlog.ConstructionLogActivity;
import com.fendevel.css.ui.coordinationmanage.CoordinationManageActivity;
import com.fendevel.css.ui.handclap.HandClapActivity;
import com.fendevel.css.ui.inform.InformListActivity;
import com.fendevel.css.ui.inspectioncheck.InspectionCheckActivity;
import com.fendevel.css.ui.inspectioncheck.LookInspectionCheckActivity;
import com.fendevel.css.ui.inspectioncount.InspectionCountListActivity;
import com.fendevel.css.ui.inspectionlog.InspectionLogActivity;
import com.fendevel.css.ui.inspectionplan.InspectionPlanActivity;
import com.fendevel.css.ui.locallight.LocalLightActivity;
import com.fendevel.css.ui.newpersonmanage.NewCheckOnWorkQueryActivity;
import com.fendevel.css.ui.personnel.PersonnelManageActivity;
import com.fendevel.css.ui.projectfragment.AnnouncementActivity;
import com.fendevel.css.ui.projectfragment.ConstructionPlanActivity;
import com.fendevel.css.ui.projectfragment.WaitDealActivity;
import com.fendevel.css.ui.projectscore.ProjectScoreActivity;
import com.fendevel.css.ui.routinginspection.InspectionActivity;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.UserTools;
import com.fendevel.css.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ManagementActivity extends com.fendevel.css.ui.BaseActivity implements View.OnClickListener {
    @BindView(R.id.gv_management)
    MyGridView gvManagement;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rl_announce)
    RelativeLayout rlAnnounce;
    @BindView(R.id.rl_inspection)
    RelativeLayout rlInspection;
    @BindView(R.id.rl_inform)
    RelativeLayout rlInform;
    @BindView(R.id.rl_local_light)
    RelativeLayout rlLocalLight;
    @BindView(R.id.rl_consult_data)
    RelativeLayout rlConsultData;
    @BindView(R.id.rl_person_manage)
    RelativeLayout rlPersonManage;
    @BindView(R.id.iv_real_monitor)
    ImageView ivRealMonitor;

    private String token;
    private String unit_id;
    private String Sname;
    private String unit_tupe;
    private String project_id;
    private String project_group_name;
    private String projectInfo;
    private String system;
    /**
     * Tile list in display order; the adapter and the click handler both index it by grid
     * position, so it must be filled before bindListener sets the adapter.
     */
    private List<NineInfo> nineDatas = new ArrayList<>();
    private ManagementAdapter managementAdapter;
    /**
     * Public static handle to the live screen; it is set in onCreate and cleared in onDestroy.
     */
    public static ManagementActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because fetchIntent below reads the user through this field.
        instance = this;
        setViewLoad(R.layout.activity_management, R.id.rl_top, R.id.scroll_view);
        // Binding comes before fetchIntent, which writes into tvTitle, and before bindListener,
        // which uses every bound view.
        ButterKnife.bind(this);
        fetchIntent();
        // Needs unit_tupe from fetchIntent to choose the tiles, and must finish before
        // bindListener hands the list to the adapter.
        initNineData();
        bindListener();
    }

    @Override
    protected void onDestroy() {
        // A screen created later may already have replaced the static field, so only our own
        // reference is cleared and the newer one stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 接收传递的参数
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("projectId");
        token = SpUtils.getInstance(context).get("token", null);
        unit_id = intent.getStringExtra("unit_id");
        Sname = intent.getStringExtra("Sname");
        projectInfo = intent.getStringExtra("projectInfo");
        system = intent.getStringExtra("system");
        // The unit type is turned into text here, so every later check compares strings such as
        // "17".
        unit_tupe = UserTools.getUser(instance).getUnit_type() + "";
        // The title and project_group_name both come from the "Sname" extra, the same value that
        // Sname holds.
        project_group_name = intent.getStringExtra("Sname");
        tvTitle.setText(project_group_name);
    }

    /**
     * 页面事件监听
     */
    private void bindListener() {
        managementAdapter = new ManagementAdapter();
        gvManagement.setAdapter(managementAdapter);
        rlBack.setOnClickListener(this);
        rlAnnounce.setOnClickListener(this);
        rlInspection.setOnClickListener(this);
        rlInform.setOnClickListener(this);
        rlPersonManage.setOnClickListener(this);
        rlLocalLight.setOnClickListener(this);
        rlConsultData.setOnClickListener(this);
        ivRealMonitor.setOnClickListener(this);
        gvManagement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tile's own id because the list differs per unit type. For type "2"
                // the list is 1, 4, 5, 6, 13, so position 1 opens CheckCountActivity. An id with
                // no case below does nothing.
                int nine_id = nineDatas.get(position).getId();
                switch (nine_id) {
                    case 1:// 巡检自检
                        // Unit types 17, 18 and 19 open LookInspectionCheckActivity; every other
                        // type, including those that see only this tile, opens
                        // InspectionCheckActivity.
                        if ("17".equals(unit_tupe) || "18".equals(unit_tupe) || "19".equals(unit_tupe)) {
                            Intent intent = new Intent(context, LookInspectionCheckActivity.class);
                            intent.putExtra("project_group_id", project_id);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, InspectionCheckActivity.class);
                            intent.putExtra("project_group_id", project_id);
                            startActivity(intent);
                        }
                        break;
                    case 2:// 巡检计划
                        Intent intent2 = new Intent(ManagementActivity.this, InspectionPlanActivity.class);
                        intent2.putExtra("project_group_id", project_id);
                        // Only this target also gets the group name, taken from the "Sname" extra.
                        intent2.putExtra("project_group_name", project_group_name);
                        startActivity(intent2);
                        break;
                    case 3:// 巡检统计
                        Intent intent3 = new Intent(ManagementActivity.this, InspectionCountListActivity.class);
                        intent3.putExtra("project_group_id", project_id);
                        intent3.putExtra("all", "0");
                        startActivity(intent3);
                        break;
                    case 4:// 自检统计
                        Intent intent4 = new Intent(ManagementActivity.this, CheckCountActivity.class);
                        intent4.putExtra("project_group_id", project_id);
                        startActivity(intent4);
                        break;
                    case 5:// 自检评分
                        Intent intent5 = new Intent(ManagementActivity.this, CheckScoreActivity.class);
                        intent5.putExtra("project_group_id", project_id);
                        startActivity(intent5);
                        break;
                    case 6:// 施工日志
                        Intent intent6 = new Intent(context, ConstructionLogActivity.class);
                        intent6.putExtra("project_group_id", project_id);
                        startActivity(intent6);
                        break;
                    case 7:// 项目评分
                        Intent intent7 = new Intent(ManagementActivity.this, ProjectScoreActivity.class);
                        intent7.putExtra("project_group_id", project_id);
                        startActivity(intent7);
                        break;
                    case 8:// 任务派发
                        Intent intent8 = new Intent(ManagementActivity.this, ReleaseTaskActivity.class);
                        // The project id is sent under the key "projectId" here rather than
                        // "project_group_id"; any renamed key must still match the receiving
                        // screen.
                        intent8.putExtra("projectId", project_id);
                        startActivity(intent8);
                        break;
                    case 10:// 协调管理
                        // 协调事项都发给监理单位（17）：监理先到待处理，其他单位到协调列表
                        Intent intent10 = new Intent(context, "17".equals(unit_tupe) ? WaitDealActivity.class : CoordinationManageActivity.class);
                        intent10.putExtra("project_group_id", project_id);
                        startActivity(intent10);
                        break;
                    // Tiles 11, 12 and 13 carry no inline label; in initNineData they are 巡检日志,
                    // 随手拍 and 施工方案.
                    case 11:
                        Intent intent11 = new Intent(context, InspectionLogActivity.class);
                        intent11.putExtra("project_group_id", project_id);
                        startActivity(intent11);
                        break;
                    case 12:
                        Intent intent12 = new Intent(ManagementActivity.this, HandClapActivity.class);
                        intent12.putExtra("project_group_id", project_id);
                        startActivity(intent12);
                        break;
                    case 13:
                        Intent intent13 = new Intent(ManagementActivity.this, ConstructionPlanActivity.class);
                        intent13.putExtra("project_group_id", project_id);
                        startActivity(intent13);
                        break;

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // bindListener wires every shortcut row and the monitor icon to this method; after the
        // base class call, any other view id does nothing here.
        switch (v.getId()) {
            case R.id.rl_back:// 返回
                finish();
                break;
            case R.id.iv_real_monitor:// 实时监控
                // Sends no project extras, unlike the other targets.
                Intent intent11 = new Intent(this, RealTimeMonitorListActivity.class);
                startActivity(intent11);
                break;
            case R.id.rl_announce:// 项目公告
                Intent intent2 = new Intent(context, AnnouncementActivity.class);
                intent2.putExtra("project_group_id", project_id);
                intent2.putExtra("all", "0");
                startActivity(intent2);
                break;
            case R.id.rl_inspection:// 综合巡检
                Intent intent3 = new Intent(this, InspectionActivity.class);
                intent3.putExtra("project_group_id", project_id);
                startActivity(intent3);
                break;
            case R.id.rl_inform:// 通知
                Intent intent4 = new Intent(this, InformListActivity.class);
                // Uses the "projectId" key, like tile 8, instead of "project_group_id".
                intent4.putExtra("projectId", project_id);
                intent4.putExtra("all", "0");
                startActivity(intent4);
                break;
            case R.id.rl_local_light:// 地方灯光
                Intent intent5 = new Intent(this, LocalLightActivity.class);
                intent5.putExtra("project_group_id", project_id);
                startActivity(intent5);
                break;
            case R.id.rl_consult_data:// 查阅资料
                Intent intent6 = new Intent(this, ReferenceMaterialActivity.class);
                // Passes the "system" extra from the launching intent instead of the project id.
                intent6.putExtra("system", system);
                startActivity(intent6);
                break;
            case R.id.rl_person_manage:// 人员管理
                // Same unit-type split as tile 1: types 17, 18 and 19 go to
                // NewCheckOnWorkQueryActivity, and all others go to PersonnelManageActivity.
                if ("17".equals(unit_tupe) || "18".equals(unit_tupe) || "19".equals(unit_tupe)) {
                    Intent intent9 = new Intent(context, NewCheckOnWorkQueryActivity.class);
                    intent9.putExtra("project_group_id", project_id);
                    startActivity(intent9);
                } else {
                    Intent intent8 = new Intent(context, PersonnelManageActivity.class);
                    intent8.putExtra("project_group_id", project_id);
                    startActivity(intent8);
                }
                break;
        }
    }

    /**
     * Caches a cell's two child views in its tag, so a recycled cell skips findViewById.
     */
    static class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name;
    }

    /**
     * Created in bindListener after initNineData; nothing here calls notifyDataSetChanged, so the
     * list must not change after that.
     */
    private class ManagementAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the live list, so the tile count is whatever initNineData added for the unit
            // type.
            return nineDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return nineDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler ignores this id and reads the NineInfo id
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh cell is inflated and tagged with its holder; a recycled one brings its
            // holder back through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_management, null);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // getImage holds a drawable resource id, resolved each time a cell is shown.
            holder.iv_icon.setImageDrawable(getResources().getDrawable(nineDatas.get(position).getImage()));
            holder.tv_name.setText(nineDatas.get(position).getName());
            return convertView;
        }
    }

    /**
     * 初始化九宫格数据
     */
    private void initNineData() {
        // Builds every tile up front, then appends only those the unit type allows. The order of
        // appends is the grid order, so tile 13 shows before tile 7.
        NineInfo nine1 = new NineInfo();
        nine1.setId(1);
        nine1.setImage(R.drawable.manage_inspection_me);
        nine1.setName("巡检自检");

        NineInfo nine2 = new NineInfo();
        nine2.setId(2);
        nine2.setImage(R.drawable.manage_inspection_plan);
        nine2.setName("巡检计划");

        NineInfo nine3 = new NineInfo();
        nine3.setId(3);
        nine3.setImage(R.drawable.manage_inspection_count);
        nine3.setName("巡检统计");

        NineInfo nine4 = new NineInfo();
        nine4.setId(4);
        nine4.setImage(R.drawable.manage_inspection_me_count);
        nine4.setName("自检统计");

        NineInfo nine5 = new NineInfo();
        nine5.setId(5);
        nine5.setImage(R.drawable.manage_inspection_me_score);
        nine5.setName("自检评分");

        NineInfo nine6 = new NineInfo();
        nine6.setId(6);
        nine6.setImage(R.drawable.manage_work_log);
        nine6.setName("施工日志");

        NineInfo nine7 = new NineInfo();
        nine7.setId(7);
        nine7.setImage(R.drawable.manage_project_score);
        nine7.setName("项目评分");

        NineInfo nine13 = new NineInfo();
        nine13.setId(13);
        nine13.setImage(R.drawable.manage_construction_plan);
        nine13.setName("施工方案");

        NineInfo nine8 = new NineInfo();
        nine8.setId(8);
        nine8.setImage(R.drawable.manage_interaction);
        nine8.setName("现场交互");

        NineInfo nine9 = new NineInfo();
        nine9.setId(9);
        nine9.setImage(R.drawable.manage_meeting);
        nine9.setName("发起会议");

        NineInfo nine10 = new NineInfo();
        nine10.setId(10);
        nine10.setImage(R.drawable.manage_coordinate);
        nine10.setName("协调管理");

        NineInfo nine11 = new NineInfo();
        nine11.setId(11);
        nine11.setImage(R.drawable.manage_inspection_log);
        nine11.setName("巡检日志");

        NineInfo nine12 = new NineInfo();
        nine12.setId(12);
        nine12.setImage(R.drawable.manage_hand_clap);
        nine12.setName("随手拍");

        // Added first for every unit type, so it always sits in the first grid cell.
        nineDatas.add(nine1);
        // Types 19, 18 and 17 get tiles 2, 3, 4, 5, 6, 13, 7 here and 8, 10, 11, 12 below;
        // types 2, 4 and 21 get only 4, 5, 6, 13; any other type shows tile 1 alone.
        if ("19".equals(unit_tupe)) {
            // Types 19, 18 and 17 append the same seven tiles in the same order; changing one
            // branch alone would make these types differ.
            nineDatas.add(nine2);
            nineDatas.add(nine3);
            nineDatas.add(nine4);
            nineDatas.add(nine5);
            nineDatas.add(nine6);
            nineDatas.add(nine13);
            nineDatas.add(nine7);
        } else if ("18".equals(unit_tupe)) {
            nineDatas.add(nine2);
            nineDatas.add(nine3);
            nineDatas.add(nine4);
            nineDatas.add(nine5);
            nineDatas.add(nine6);
            nineDatas.add(nine13);
            nineDatas.add(nine7);
        } else if ("2".equals(unit_tupe) || "4".equals(unit_tupe) || "21".equals(unit_tupe)) {
            nineDatas.add(nine4);
            nineDatas.add(nine5);
            nineDatas.add(nine6);
            nineDatas.add(nine13);
        } else if ("17".equals(unit_tupe)) {
            nineDatas.add(nine2);
            nineDatas.add(nine3);
            nineDatas.add(nine4);
            nineDatas.add(nine5);
            nineDatas.add(nine6);
            nineDatas.add(nine13);
            nineDatas.add(nine7);
        }
        // 现场交互、协调管理、巡检日志、随手拍的格子已建好并在点击里处理，给同样这三种单位
        if ("19".equals(unit_tupe) || "18".equals(unit_tupe) || "17".equals(unit_tupe)) {
            nineDatas.add(nine8);
            nineDatas.add(nine10);
            nineDatas.add(nine11);
            nineDatas.add(nine12);
        }
    }
}
