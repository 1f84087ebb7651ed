/*
 * Shows one paged list of highlight records for a project group, kind and status, fetched over
 * HTTP GET, and lets some users approve or reject pending entries. initView reads the arguments,
 * binds views and registers this fragment for pull-to-refresh and load-more. onResume, onRefresh
 * and a successful status change each reset pageIndex to 0 and call getData, which increments it
 * before sending, so a reset always asks for page 1. A page-1 reply replaces lightList and
 * installs a new adapter, and later pages append to it. showPop opens a bottom popup whose buttons
 * call putCheck, which sends a PUT and reloads page 1 on success.
 */
package com.fendevel.css.ui.locallight;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.qhjbean.LocalLightListBean;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of highlights for one project group, kind and status. The values arrive through the
 * constructor, which also keeps them in a Bundle, and the ValidFragment lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class LightFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private SuperRecyclerView super_recycler_view;
    private MainViewPager view_pager;
    private View view;
    private LightFragmentAdapter lightFragmentAdapter;
    private BitmapUtils bitmapUtils;
    /**
     * Page number most recently requested. getData increments it before sending, and every failed
     * or rejected reply decrements it, so the next attempt asks for the same page again. Callbacks
     * also compare against it to spot stale replies.
     */
    private int pageIndex;
    /**
     * Sent with every request. Paging stops when lightList reaches totalRecorder, not when a short
     * page arrives.
     */
    private int pageSize = 20;
    private String project_group_id;
    /**
     * Last parsed successful response. onMoreAsked reads its totalRecorder to decide whether
     * another page exists, so it stays null until the first successful reply.
     */
    private LocalLightListBean localLightListBean;
    /**
     * Backing list of the adapter: cleared and refilled on page 1, appended to on later pages.
     */
    private List<LocalLightListBean.LocalLightBean> lightList = new ArrayList<LocalLightListBean.LocalLightBean>();
    private String kind;
    private String status;
    private LinearLayout ll_all;
    /**
     * Read from shared preferences in initDatas. Only the value "18" makes the approve/reject
     * control visible on rows with status "1".
     */
    private String unit_type;

    public LightFragment() {
    }

    /**
     * The values go into the arguments Bundle as well as the fields, because initView reads them
     * back from the Bundle. Arguments are what the framework restores when it recreates the
     * fragment through the empty constructor.
     */
    public LightFragment(String project_group_id, String kind, String status) {
        this.kind = kind;
        this.status = status;
        this.project_group_id = project_group_id;
        Bundle args = new Bundle();
        args.putString("project_group_id", project_group_id);
        args.putString("kind", kind);
        args.putString("status", status);
        setArguments(args);
    }

    @Override
    public View initView() {
        // Overwrites the fields from the arguments, so they are filled even when the fragment was
        // rebuilt with the no-arg constructor.
        project_group_id = getArguments().getString("project_group_id");
        kind = getArguments().getString("kind");
        status = getArguments().getString("status");
        bindViews();
        initDatas();
        return view;
    }

    /**
     * Prepares the list with a vertical layout, refresh spinner colours, dividers and both
     * listeners. No adapter is set here; getData installs one on the first successful page.
     */
    private void initDatas() {
        unit_type = SpUtils.getInstance(context).getString("unit_type", "");
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, 1));
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
    }

    /**
     * Configures a BitmapUtils loader with a placeholder for loading and for failure, and caps
     * decoded bitmaps at 540 by 360.
     */
    @Override
    public void initData() {
        super.initData();
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.ic_light_loading);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_light_loading);
        bitmapUtils.configDefaultBitmapMaxSize(540, 360);
        bindListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to 0 before getData makes every resume fetch page 1 again and replace the
        // whole list.
        pageIndex = 0;
        getData();
    }

    private void bindViews() {
        view = createViewLoad(R.layout.fragment_inspection_light, 0, R.id.super_recycler_view);
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    /**
     * Builds and sends the GET for the next page. Because pageIndex is captured in requestedPage,
     * each callback can check whether pageIndex has moved since. For example, a load-more for page
     * 2 may still be pending when a refresh resets pageIndex to 1. Its reply then returns early
     * and cannot append to the new list or change the counter.
     */
    private void getData() {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getHighlights;
        pageIndex++;
        final int requestedPage = pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("kind", kind);
        params.addQueryStringParameter("status", status);
        Log.e("TAG", "" + status);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        HttpUtils httpUtils = new HttpUtils();
        // loadStart runs only for the first request in this fragment's life, and isFirst is
        // cleared at once. Later refreshes and load-mores therefore do not show that state again.
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {
                if (requestedPage != pageIndex) {
                    return;
                }
                // A failed first page switches to the no-network state. A failed later page keeps
                // the rows already shown, shows a toast and clears the load-more flag so scrolling
                // can try again.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    super_recycler_view.setLoadingMore(false);
                }
                // Rolls back the increment made before sending. Example: page 3 fails, pageIndex
                // goes from 3 back to 2, and the next getData asks for page 3 again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestedPage != pageIndex) {
                    return;
                }
                Log.e("tag", responseInfo.result.toString());
                try {
                    // The body is an envelope. errcode is compared as the string "200". On success
                    // msg holds the page JSON; otherwise it is shown as error text.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        localLightListBean = JsonUtils.ToGson(msg, LocalLightListBean.class);
                        // totalRecorder is the total record count on the server. When it is zero,
                        // the empty-data state is shown instead of the list.
                        if (localLightListBean.totalRecorder > 0) {
                            loadSuccess();
                            // Page 1 builds a new adapter instead of notifying the old one. It
                            // also clears the load-more flag so the next scroll to the bottom can
                            // request page 2.
                            if (pageIndex == 1) {
                                lightList.clear();
                                lightList.addAll(localLightListBean.highlights);
                                lightFragmentAdapter = new LightFragmentAdapter();
                                super_recycler_view.setAdapter(lightFragmentAdapter);
                                super_recycler_view.setLoadingMore(false);
                            } else {
                                lightList.addAll(localLightListBean.highlights);
                                lightFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 errcode is handled like a network failure: the error view on
                        // page 1, a toast with msg on later pages, and the counter rolled back
                        // either way.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        pageIndex--;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON, or a missing errcode or msg key, takes the same path with
                    // a generic toast, so pageIndex still returns to the last good page.
                    if (pageIndex == 1) {
                        loadNonet();
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                    pageIndex--;
                }
            }
        });
    }

    private void bindListener() {

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if (lightList.size() < localLightListBean.totalRecorder) {
            getData();
        }
    }

    /**
     * Caches one row's views from qhj_item_light, so binding does not look them up again for each
     * position.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public ImageView image_view;
        public ImageView iv_status;
        public TextView tv_content;
        public RelativeLayout rl_setting;
        public Context mContext;

        public LocalViewHolder(View itemView, Context context) {
            super(itemView);
            this.mContext = context;
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            image_view = (ImageView) itemView.findViewById(R.id.image_view);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            rl_setting = (RelativeLayout) itemView.findViewById(R.id.rl_setting);
        }
    }

    /**
     * Reads rows straight from the fragment's lightList, so each change to that list needs a
     * notify or a new adapter before the next layout.
     */
    class LightFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_light, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view, context);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            final LocalLightListBean.LocalLightBean localLightBean = lightList.get(position);
            holder.tv_time.setText("" + TimeTools.parseTimeYMDHM(localLightBean.insert_time));
            holder.tv_content.setText(localLightBean.title);
            // Hidden first because holders are recycled. Without this reset, a row could keep the
            // control from an earlier pending item.
            holder.rl_setting.setVisibility(View.GONE);
            // Statuses "1", "2" and "3" select different status icons. Only "1", combined with
            // unit_type "18", shows the approve/reject control. Any other status leaves the icon
            // the recycled holder had before.
            if ("1".equals(localLightBean.status)) {
                holder.iv_status.setBackgroundResource(R.drawable.qh_check);
                if ("18".equals(unit_type)) {
                    holder.rl_setting.setVisibility(View.VISIBLE);
                    // A new listener is attached on every bind and captures this position's bean,
                    // so the popup acts on the item currently shown in the row.
                    holder.rl_setting.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showPop(localLightBean);
                        }
                    });
                } else {
                    holder.rl_setting.setVisibility(View.GONE);
                }

            } else if ("2".equals(localLightBean.status)) {
                holder.iv_status.setBackgroundResource(R.drawable.qh_put);
                holder.rl_setting.setVisibility(View.GONE);
            } else if ("3".equals(localLightBean.status)) {
                holder.iv_status.setBackgroundResource(R.drawable.qh_fail);
                holder.rl_setting.setVisibility(View.GONE);
            }
            // Glide crops the image to fill the view and shows the loading drawable if the load
            // fails.
            Glide.with(context).load(Uri.parse(localLightBean.img)).centerCrop()
                    .error(R.drawable.ic_light_loading).into(holder.image_view);

            // Opens ShowBigImage, passing this row's image address in the "url" extra.
            holder.image_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowBigImage.class);
                    intent.putExtra("url", localLightBean.img);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return lightList.size();
        }
    }

    /**
     * Builds a full-width popup anchored to the bottom of ll_all. Its approve button sends status
     * "2" through putCheck, reject sends "3", and cancel only closes it. The window is dimmed to
     * 0.7 alpha before showing, and the dismiss listener restores 1. A non-null background,
     * focusable and outside-touchable let an outside touch or the back key close the popup, so
     * every way of closing it also ends the dim.
     */
    private void showPop(final LocalLightListBean.LocalLightBean localLightBean) {
        final PopupWindow pw_timepicker;
        pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_check, null);

        TextView tv_through = (TextView) view.findViewById(R.id.tv_through);
        TextView tv_reject = (TextView) view.findViewById(R.id.tv_reject);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_through.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                putCheck(localLightBean, "2");
                pw_timepicker.dismiss();
            }
        });

        tv_reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                putCheck(localLightBean, "3");
                pw_timepicker.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        Util.setScreenAlpha(activity, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_all, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -20, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Util.setScreenAlpha(activity, 1f);
            }
        });

    }

    /**
     * Sends a PUT with the new status and highlight_id as body fields while a progress dialog is
     * shown; both callbacks dismiss the dialog. The status parameter shadows the fragment's filter
     * field, so the body carries the chosen action, not the tab's filter. On errcode "200" the
     * list reloads from page 1 so the row shows its new status. Otherwise the list is left as is
     * and a toast reports which action failed.
     */
    private void putCheck(final LocalLightListBean.LocalLightBean localLightBean, final String status) {
        String url = ConstantUtils.updateHilight;
        String token = SpUtils.getInstance(context).getString("token", "");
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("status", status);
        params.addBodyParameter("highlight_id", localLightBean.highlight_id);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在执行");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.e("tag", "" + responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        if ("2".equals(status)) {
                            ToastUtils.shortgmsg(context, "审核成功");
                        } else {
                            ToastUtils.shortgmsg(context, "驳回成功");
                        }
                        // Reset so getData requests page 1 and the adapter is rebuilt with fresh
                        // data.
                        pageIndex = 0;
                        getData();
                    } else {
                        if ("2".equals(status)) {
                            ToastUtils.shortgmsg(context, "审核失败");
                        } else {
                            ToastUtils.shortgmsg(context, "驳回失败");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if ("2".equals(status)) {
                        ToastUtils.shortgmsg(context, "审核失败");
                    } else {
                        ToastUtils.shortgmsg(context, "驳回失败");
                    }
                }
            }
        });
    }

}
