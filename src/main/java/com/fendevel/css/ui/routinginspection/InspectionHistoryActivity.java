/*
 * Shows a list of rejection records for one inspection item, where each row pairs a reject text
 * and time with a reply text and time, plus any attached photos. onCreate binds the views, reads
 * the record list from the launching Intent, sets up the recycler, and then attaches an adapter
 * that reads that list on every call. Each row builds its photo thumbnails during binding through
 * addPicToList. Tapping a thumbnail opens ShowBigImage with that photo's address.
 */
package com.fendevel.css.ui.routinginspection;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.qhjbean.PatrolDetailBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检驳回历史
 */
public class InspectionHistoryActivity extends BaseActivity {

    @BindView(R.id.rl_back) RelativeLayout rlBack; // 返回
    @BindView(R.id.super_recycler_view) SuperRecyclerView superRecyclerView;

    @BindView(R.id.view_top) View viewTop;
    @BindView(R.id.ll_top) LinearLayout llTop;
    @BindView(R.id.activity_inspection_history) LinearLayout activityInspectionHistory;

    /**
     * Starts empty, but fetchIntent replaces it with the list passed under "reject_history". The
     * adapter reads this field directly, so it always sees whichever list was last assigned here.
     */
    private List<PatrolDetailBean.RejectBean> rejectHistorys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_inspection_history, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);

        // On API 21 and above the status bar is made transparent and viewTop is shown. On older
        // versions viewTop is set to GONE, so it takes no space.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        // Order matters here: the list is read before the adapter is attached, and setListener
        // relies on the views bound above.
        fetchIntent();
        setListener();
        getData();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        // The cast is unchecked, and whatever list the caller stored under this key becomes the
        // row source, in its given order.
        rejectHistorys = (List<PatrolDetailBean.RejectBean>) intent.getSerializableExtra("reject_history");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);

        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back button is handled here, after BaseActivity's own onClick has run for every
        // click.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;

        }
    }

    private void getData() {
        // The adapter keeps no data of its own and indexes into rejectHistorys, so position n
        // shows the n-th record.
        final InspectionHistoryAdapter historyAdapter = new InspectionHistoryAdapter();
        superRecyclerView.setAdapter(historyAdapter);
    }

    /**
     * Looks up each row's subviews once per inflated row, so binding a reused row skips the
     * findViewById calls.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_reply_content;
        public LinearLayout ll_photo_list;
        public LinearLayout ll_photo;
        public TextView tv_reject_time;
        public TextView tv_reply_time;
        public TextView tv_reject_content;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_reply_content = (TextView) itemView.findViewById(R.id.tv_reply_content);
            ll_photo_list = (LinearLayout) itemView.findViewById(R.id.ll_photo_list);
            ll_photo = (LinearLayout) itemView.findViewById(R.id.ll_photo);
            tv_reject_time = (TextView) itemView.findViewById(R.id.tv_reject_time);
            tv_reply_time = (TextView) itemView.findViewById(R.id.tv_reply_time);
            tv_reject_content = (TextView) itemView.findViewById(R.id.tv_reject_content);
        }
    }

    class InspectionHistoryAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root layout params from the row layout are not
            // applied during inflation.
            View view = View.inflate(context, R.layout.qhj_item_inspection_history, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            final PatrolDetailBean.RejectBean rejectBean = rejectHistorys.get(position);
            holder.tv_reply_content.setText(rejectBean.reply_content);
            // Only the first 11 characters of the formatted time are shown. If TimeTools.parseTime
            // returns a shorter string, substring throws.
            holder.tv_reply_time.setText("回复时间：" + TimeTools.parseTime(rejectBean.reply_time).substring(0,11));
            holder.tv_reject_content.setText(rejectBean.reject_content);
            holder.tv_reject_time.setText("驳回时间：" + TimeTools.parseTime(rejectBean.reject_time).substring(0,11));

            // 复用的 holder 中可能残留上一条记录的图片
            holder.ll_photo_list.removeAllViews();
            // A null or empty photo list hides the whole photo area. With n photos, n thumbnails
            // are appended in list order into the list that was just cleared.
            if (rejectBean.reject_mimes != null && rejectBean.reject_mimes.size() > 0) {
                holder.ll_photo.setVisibility(View.VISIBLE);
                for (int i = 0; i < rejectBean.reject_mimes.size(); i++) {
                    addPicToList(rejectBean.reject_mimes.get(i).mime, holder.ll_photo_list);
                }
            } else {
                holder.ll_photo.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return rejectHistorys.size();
        }
    }

    // 向图片列表中添加图片，并为每个图片设置点击事件
    private void addPicToList(final String mime, LinearLayout ll_photo_list) {
        // Inflated without a parent, so size and spacing come only from the params below: 60 by 85
        // dp with a 10 dp right margin, converted to pixels by Util.dip2px.
        View view = LayoutInflater.from(this).inflate(
                R.layout.item_photo, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(
                context, 60), Util.dip2px(context, 85));
        params.rightMargin = Util.dip2px(context, 10);

        // The same drawable is shown while the image loads and again if loading fails.
        Glide.with(this)
                .load(Uri.parse(mime))
                .error(R.drawable.qh_image_photo)
                .placeholder(R.drawable.qh_image_photo)
                .into(iv);

        // mime is captured as final, so each thumbnail opens its own photo in ShowBigImage under
        // the "url" key.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", mime);
                startActivity(intent);
            }
        });

        ll_photo_list.addView(view, params);
    }
}
