/*
 * Lists the project groups handed over in the intent and opens AboutInspectionTaskActivity for the
 * tapped one. fetchIntent must run before the adapter is set, because the adapter reads
 * projectGroups directly. A missing list becomes an empty one, so the screen shows no rows instead
 * of failing. A row's position is the list index used to pick the group on click.
 */
package com.fendevel.css.ui.inspectionplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.qhjbean.PatrolPlanDetailBean;
import com.fendevel.css.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划关联的项目：点击一个项目，查看该项目下按此计划做的巡检
 */
public class TaskProjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private String patrol_plan_id;
    /**
     * Not null once fetchIntent has run; both the adapter and onItemClick index into it.
     */
    private List<PatrolPlanDetailBean.PatrolPlanBean.ProjectGroupBean> projectGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitle(R.layout.activity_task_project);
        setBaseTitle("关联项目");
        listView = (ListView) findViewById(R.id.list_view);
        fetchIntent();
        listView.setAdapter(new ProjectAdapter());
        listView.setOnItemClickListener(this);
    }

    private void fetchIntent() {
        patrol_plan_id = getIntent().getStringExtra("patrol_plan_id");
        // Unchecked cast: the extra must be a Serializable list of ProjectGroupBean, or this line
        // throws ClassCastException.
        projectGroups = (List<PatrolPlanDetailBean.PatrolPlanBean.ProjectGroupBean>) getIntent().getSerializableExtra("projectGroups");
        if (projectGroups == null) {
            projectGroups = new ArrayList<>();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, AboutInspectionTaskActivity.class);
        // Sends the group's id and name together with the plan id, so the next screen receives
        // both the group and the plan.
        intent.putExtra("project_group_id", projectGroups.get(position).project_group_id);
        intent.putExtra("project_group_name", projectGroups.get(position).project_group_name);
        intent.putExtra("patrol_plan_id", patrol_plan_id);
        startActivity(intent);
    }

    class ProjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return projectGroups.size();
        }

        @Override
        public Object getItem(int position) {
            return projectGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the list is never reordered here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and then reused; the holder kept in the tag saves the
            // findViewById lookup on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_item_text, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(projectGroups.get(position).project_group_name);
            return convertView;
        }
    }

    static class ViewHolder {
        private TextView tv_name;
    }
}
