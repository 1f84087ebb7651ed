/*
 * Hosts the attendance screen: two NewWorkFragment pages in a MainViewPager switched by two
 * buttons, with a header holding a back control, an add button that opens a two-entry popup, and a
 * records link. onCreate reads the intent and SharedPreferences values before building the pager,
 * because initViewPager passes project_group_id, manager, personal_management_id and attence_on
 * into both fragments. Results from screens started here come back through onActivityResult, which
 * either closes this screen or hands the result to both pages. SendMessageValue, the CallBackValue
 * hook, uses the user's role and a department count to show either the add button or the records
 * link.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.CallBackValue;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.BasePopWindow;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class NewCheckOnWorkActivity extends BaseActivity implements CallBackValue{

    private Button btn_work, btn_out;
    private RelativeLayout iv_back_design_change;
    private ImageView iv_add_design_change;
    private MainViewPager vp_change;

    /**
     * Pager order: index 0 pairs with btn_work and index 1 with btn_out in onClick.
     */
    private ArrayList<NewWorkFragment> fragments=new ArrayList<NewWorkFragment>();
    NewWorkFragment workFragment1,workFragment2;
    /**
     * user_level and unit_type come from SharedPreferences and drive the role test in
     * SendMessageValue; unit_manager_id comes from the intent.
     */
    private String project_group_id,unit_id,token,user_level,unit_type,unit_manager_id;
    String manager,personal_management_id,user_id,attence_on;
    //@ 我的记录
    private RelativeLayout tv_more;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_checkon_work,R.id.rl_head_chage,R.id.vp_change);
        // Must run before initViewPager, or the fragments would be built with null values.
        fetchIntent();
        bindViews();
        bindListener();
        initViewPager();
    }

    private void initViewPager() {
        // Both pages get the same intent values and differ only in the last argument, "1" or "2".
        workFragment1=new NewWorkFragment(project_group_id,manager,personal_management_id,attence_on,"1");
        workFragment2=new NewWorkFragment(project_group_id,manager,personal_management_id,attence_on,"2");

        fragments.add(workFragment1);
        fragments.add(workFragment2);
        DesignChangeAdapter designChangeAdapter = new DesignChangeAdapter(getSupportFragmentManager());
        vp_change.setAdapter(designChangeAdapter);
        // Opens on the first page with btn_work highlighted, so the button state matches the
        // visible page.
        selectedButton(btn_work);
        vp_change.setCurrentItem(0);


    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        manager = intent.getStringExtra("manager");
        personal_management_id=intent.getStringExtra("personal_management_id");
        // user_id falls back to an empty string, while the other preference reads fall back to
        // null.
        user_id = SpUtils.getInstance(context).getString("user_id", "");
        attence_on=intent.getStringExtra("attence_on");

        token = SpUtils.getInstance(context).get("token", null);
        //用户单位
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        user_level = SpUtils.getInstance(context).get("userlevel", null);
        unit_type = SpUtils.getInstance(context).get("unit_type", null);
        unit_manager_id=intent.getStringExtra("unit_manager_id");
    }

    //注册监听器
    private void bindListener() {
        // The activity listens to all five views; onClick tells them apart by view id.
        btn_work.setOnClickListener(this);
        btn_out.setOnClickListener(this);
        iv_back_design_change.setOnClickListener(this);
        iv_add_design_change.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }

    //获取组件id
    private void bindViews() {
        btn_work = (Button)findViewById(R.id.btn_work);
        btn_out = (Button)findViewById(R.id.btn_out);
        iv_back_design_change = (RelativeLayout) findViewById(R.id.iv_back_design_change);
        iv_add_design_change = (ImageView) findViewById(R.id.iv_add);
        vp_change=(MainViewPager)findViewById(R.id.vp_change);
        tv_more = (RelativeLayout) findViewById(R.id.tv_more);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_add:
                showChoosePW();
                break;

            case R.id.iv_back_design_change:
                finish();
                break;

            case R.id.btn_work:
                selectedButton(btn_work);
                vp_change.setCurrentItem(0);
                break;

            case R.id.btn_out:
                selectedButton(btn_out);
                vp_change.setCurrentItem(1);
                break;

            // Does the same as the popup's first entry: opens NewCheckOnWorkNoteActivity with
            // request code 10001.
            case R.id.tv_more:
                intent = new Intent(NewCheckOnWorkActivity.this, NewCheckOnWorkNoteActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent, 10001);
                break;

            default:
                break;

        }
    }

    //右上角的加号下的下拉列表popupwindow
    private void showChoosePW() {

        List<String> list = new ArrayList<>();
        List< Integer>iconList=new ArrayList<>();
        List<View.OnClickListener>listenerList=new ArrayList<>();

        list.add("我的记录");
        list.add("考勤查询");

        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent    intent = new Intent(NewCheckOnWorkActivity.this, NewCheckOnWorkNoteActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent, 10001);


            }
        });


        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent;
                intent=new Intent(NewCheckOnWorkActivity.this,NewCheckOnWorkQueryActivity.class);
                intent.putExtra("project_group_id",project_group_id);
                startActivityForResult(intent, 10001);
            }
        });

        iconList.add(R.drawable.work_my_record);
        iconList.add(R.drawable.work_see);
        BasePopWindow pw = new BasePopWindow(context,list,iconList,listenerList,3,0,0);
        pw.setTextColor(getResources().getColor(R.color.white));
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw));
        pw.showPopupWindow(iv_add_design_change);
    }

    /**
     * Resets both buttons before marking one, so exactly one stays selected:
     * selectedButton(btn_out) leaves btn_work unselected in the blue font and btn_out selected in
     * white.
     */
    private void selectedButton(Button view) {
        btn_work.setSelected(false);
        btn_out.setSelected(false);
        btn_work.setTextColor(getResources().getColor(R.color.qh_blue_font));
        btn_out.setTextColor(getResources().getColor(R.color.qh_blue_font));
        view.setSelected(true);
        view.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
     * position; otherwise instantiateItem returns the existing one.
     */
    class DesignChangeAdapter extends FragmentPagerAdapter {
        public DesignChangeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same two instances every time. instantiateItem keeps workFragment1 and
            // workFragment2 pointing at the fragments the pager shows, and onActivityResult
            // forwards results to them.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                workFragment1 = (NewWorkFragment) item;
            } else {
                workFragment2 = (NewWorkFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10004 from any started screen also closes this one. Every other result,
        // including a cancel, goes to both pages whatever the request code.
        if (resultCode == 10004) {
            finish();
        }else {
         workFragment1.onActivityResult(requestCode,resultCode,data);
        workFragment2.onActivityResult(requestCode,resultCode,data);}
    }

    @Override
    public void SendMessageValue(Object strValue) {
        // strValue must hold an Integer; the cast unboxes it.
        int departNumber = (int) strValue;
        UtilLog.e("tag", "部门的数量" + departNumber);
        // The manager, the unit manager, and the listed level and unit type pairs always get the
        // add button; the last two clauses together cover user_level "1" with any unit_type.
        // Otherwise the count decides: for user_level "2", unit_type "5" and no manager match, 0
        // shows only the records link and 3 shows only the add button.
        if (manager.equals(user_id) || unit_manager_id.equals(user_id) ||
                (user_level.equals("2") && unit_type.equals("19")) ||
                (user_level.equals("1") && !unit_type.equals("19")) ||
                (user_level.equals("1") && unit_type.equals("19"))) {
            iv_add_design_change.setVisibility(View.VISIBLE);
            tv_more.setVisibility(View.GONE);
        } else if (departNumber == 0){
            iv_add_design_change.setVisibility(View.GONE);
            tv_more.setVisibility(View.VISIBLE);
        }else {
            iv_add_design_change.setVisibility(View.VISIBLE);
            tv_more.setVisibility(View.GONE);
        }

    }
}
