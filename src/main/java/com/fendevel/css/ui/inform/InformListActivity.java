/*
 * A screen with two pages, the informs the user sent and the informs copied to the user, switched
 * by two header buttons. onCreate binds the views, reads the project id and the extra "all" from
 * the intent and the unit type and level from SpUtils, then builds the pager. The unit type and
 * level decide whether the add button is visible. That button opens InformCommonNewActivity for a
 * result, and a successful return notifies the pager adapter.
 */
package com.fendevel.css.ui.inform;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的通知列表
 */

public class InformListActivity extends BaseActivity {


    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.btn_receive)
    Button btnReceive;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.view_pager)
    MainViewPager viewPager;

    //所有通知
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Created in initViewPager and used again in onActivityResult.
     */
    private VpContentAdapter vpContentAdapter;
    /**
     * Overwritten in fetchIntent by the "projectId" extra. That extra is null when absent, so the
     * "" set here does not survive as a default.
     */
    private String projectGroupId = "";
    /**
     * Request code for the new-inform screen. onActivityResult matches it with the literal case 1,
     * so changing this value means changing that case too.
     */
    private int TO_ADD_INFORM = 1;
    /**
     * Passed through unchanged as the "all" extra when opening the new-inform screen.
     */
    private String all;
    /**
     * Both default to "" when not stored, and then the add button stays hidden.
     */
    private String unitType;
    private String level;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Binding follows the layout call, and fetchIntent has to precede initViewPager, because
        // the fragments are built with projectGroupId.
        setViewLoad(R.layout.activity_notice_main, R.id.ll_top, R.id.view_pager);
        ButterKnife.bind(this);
        //处理沉浸栏
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        fetchIntent();
        initViewPager();
        //只有特定单位类型显示新建按钮
        if ("19".equals(unitType) || ("18".equals(unitType) && "1".equals(level)) || "17".equals(unitType)) {
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            ivAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Page order fixes the indexes used in onClick: index 0 is the send list built with "1", and
     * index 1 is the receive list built with "2".
     */
    private void initViewPager() {
        InformAllReadySendFragment informAllReadySendFragment = new InformAllReadySendFragment(projectGroupId, "1");
        InformAllReadyReceiveFragment informAllReadyReceiveFragment = new InformAllReadyReceiveFragment(projectGroupId, "2");
        fragments.add(informAllReadySendFragment);
        fragments.add(informAllReadyReceiveFragment);
        vpContentAdapter = new VpContentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(vpContentAdapter);
        viewPager.setCurrentItem(0);
        setSelected(btnSend);
    }

    /**
     * Resets both buttons to unselected with white text, then highlights only the given one in
     * blue. Exactly one button looks selected afterwards.
     */
    private void setSelected(Button button) {
        btnSend.setSelected(false);
        btnSend.setTextColor(getResources().getColor(R.color.white));
        btnReceive.setSelected(false);
        btnReceive.setTextColor(getResources().getColor(R.color.white));
        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.qh_blue_font));
    }

    @Override
    @OnClick({R.id.rl_back, R.id.iv_add, R.id.btn_send, R.id.btn_receive})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // The result comes back to onActivityResult with TO_ADD_INFORM. Note that the id is
            // forwarded as "projectGroupId", while it was read here from "projectId".
            case R.id.iv_add://新建
                Intent intent1 = new Intent(InformListActivity.this, InformCommonNewActivity.class);
                intent1.putExtra("projectGroupId", projectGroupId);
                intent1.putExtra("all", all);
                startActivityForResult(intent1, TO_ADD_INFORM);
                break;
            case R.id.btn_send://我发送的
                setSelected(btnSend);
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_receive://抄送我的
                setSelected(btnReceive);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Pages are served straight from the fragments list, so getCount is 2 and position n returns
     * fragments.get(n).
     */
    class VpContentAdapter extends FragmentPagerAdapter {

        public VpContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://新建通知
                    // Only a RESULT_OK from the new-inform screen reaches here. With
                    // FragmentPagerAdapter's default getItemPosition, already created page
                    // fragments are kept and not rebuilt.
                    vpContentAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        projectGroupId = intent.getStringExtra("projectId");
        all = intent.getStringExtra("all");

        SpUtils spUtils = SpUtils.getInstance(this);
        // Both values come from SpUtils with "" as default, and are compared as strings in
        // onCreate.
        unitType = spUtils.getString("unit_type", "");
        level = SpUtils.getInstance(context).getString("level", "");
    }

}
