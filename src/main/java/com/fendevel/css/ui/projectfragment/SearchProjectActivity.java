/*
 * Filters a project list handed over by the launching screen with a typed query and shows the
 * matches in a list. fetchIntent reads the full list from the "groups" extra. The keyboard search
 * action clears searchList, runs search to append matches and refreshes the adapter. The adapter
 * is built on that same searchList instance, so it sees the results without being recreated.
 */
package com.fendevel.css.ui.projectfragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.adapter.InProjectAdaper;
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchProjectActivity extends BaseActivity {
    @BindView(R.id.tv_cancel)
    TextView tvCancel;//取消
    @BindView(R.id.edt_query)
    EditText edtQuery;//输入地方
    @BindView(R.id.rl_head_month)
    LinearLayout rlHeadMonth;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.activity_search_project)
    LinearLayout activitySearchProject;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    /**
     * Full list from the intent; search only reads it.
     */
    private List<ProjectListBean.ProjectBean> projectBeanList;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<ProjectListBean.ProjectBean> searchList=new ArrayList<>();
    private InProjectAdaper adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_project);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {//5.0以上系统状态栏透明
            StatusBarUtil.setImgTransparent(this);
        }
         if (Build.VERSION.SDK_INT >= 21){//如果系统是5.0及以上 才会显示透明view
             viewTop.setVisibility(View.VISIBLE);
         }else {
             viewTop.setVisibility(View.GONE);
         }
        fetchIntent();
        setListener();
        adapter=new InProjectAdaper(context,searchList);
        listView.setAdapter(adapter);

    }

    private void setListener() {
        tvCancel.setOnClickListener(this);
        edtQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
               // Only the IME search action triggers a search and returns true; an empty query
               // shows a toast and falls through to return false.
               if (actionId== EditorInfo.IME_ACTION_SEARCH){


                   if (TextUtils.isEmpty(edtQuery.getText().toString().trim())){
                       ToastUtils.shortgmsg(context,"输入不能为空！");
                   }else {
                       searchList.clear();
                       adapter.notifyDataSetChanged();
                       search(edtQuery.getText().toString().trim());
                       adapter.notifyDataSetChanged();
                       return true;
                   }




               }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                break;
        }
    }


    private void fetchIntent() {
        projectBeanList= (List<ProjectListBean.ProjectBean>) getIntent().getSerializableExtra("groups");
    }

    //按名称搜索项目
    private List<ProjectListBean.ProjectBean> search(String str) {

        // Queries starting with a digit, '/' or '+' are matched with hyphens and whitespace
        // stripped from both query and name; e.g. "12-3 4" becomes "1234" and matches a name "A12
        // 34".
        if (str.matches("^([0-9]|[/+]).*")) {
            String simpleStr = str.replaceAll("\\-|\\s", "");

                for (ProjectListBean.ProjectBean contact : projectBeanList) {
                    if (contact.name!= null && contact.name.replaceAll("\\-|\\s", "").contains(simpleStr)) {

                        if (!searchList.contains(contact)) {
                            searchList.add(contact);
                        }
                    }
                }


        } else {
            // 汉字或者字母
                for (ProjectListBean.ProjectBean contact : projectBeanList) {
                    // Any other query is a case-insensitive substring match, lowercased under
                    // Chinese locale rules; both branches skip projects whose name is null and
                    // ones already in searchList.
                    if (contact.name!= null
                            && contact.name.toLowerCase(Locale.CHINESE).contains(
                            str.toLowerCase(Locale.CHINESE))) {

                        if (!searchList.contains(contact)) {
                            searchList.add(contact);
                        }
                    }

            }
        }
        // Returns the searchList field itself; the caller ignores the value and sees the results
        // through the adapter.
        return searchList;
    }

}
