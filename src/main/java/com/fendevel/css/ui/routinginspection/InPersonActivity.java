/*
 * Lets the user tick one or more participants, grouped by unit, and sends the whole unit list back
 * with result code 3. onCreate reads project_group_id, wires the clicks and calls getData, which
 * loads units from the same endpoint the responsible-person screen uses. Group taps toggle
 * expansion through the unit's isCheck flag and child taps toggle a person's isCheck.
 * AddInPersonAdapter renders the shared units list.
 */
package com.fendevel.css.ui.routinginspection;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.qhjbean.InPersonListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InPersonActivity extends BaseActivity {

	@BindView(R.id.ll_top)
	LinearLayout llTop;
	@BindView(R.id.rl_back)
	RelativeLayout rlBack;
	@BindView(R.id.tv_finish)
	TextView tvFinish;
	@BindView(R.id.elv_company)
	ExpandableListView elvCompany;

	/**
	 * Used as the last path segment of the request URL; a missing extra turns into the text
	 * "null".
	 */
	private String project_group_id;
	/**
	 * Shared by the adapter and both listeners; it stays empty until a successful response
	 * replaces it.
	 */
	private List<InPersonListBean.UnitBean> units =new ArrayList<>();
	private InPersonListBean inPersonListBean;
	/**
	 * Becomes true once finish finds a checked participant; nothing here resets it.
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_in_person, R.id.ll_top, R.id.elv_company);
		ButterKnife.bind(this);

		// Runs before getData because the URL needs project_group_id.
		fetchIntent();

		setListener();

		getData();
	}

	private void fetchIntent() {
		project_group_id = getIntent().getStringExtra("project_group_id");
	}

	private void setListener() {
		rlBack.setOnClickListener(this);
		tvFinish.setOnClickListener(this);

		// Consuming the click with true leaves expansion to this listener; the unit's isCheck
		// holds the state and also sets the arrow.
		elvCompany.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
				ImageView iv_expand = (ImageView) view.findViewById(R.id.iv_expand);
				if (units.get(groupPosition).isCheck) {
					units.get(groupPosition).isCheck = false;
					expandableListView.collapseGroup(groupPosition);
					iv_expand.setSelected(false);
				} else {
					units.get(groupPosition).isCheck = true;
					expandableListView.expandGroup(groupPosition);
					iv_expand.setSelected(true);
				}
				return true;
			}
		});
		// Toggles only the tapped participant and updates that row's tick in place; getChildView
		// shows the same flag on redraw.
		elvCompany.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
				ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
				if (units.get(groupPosition).users.get(childPosition).isCheck) {
					units.get(groupPosition).users.get(childPosition).isCheck = false;
					iv_select.setVisibility(View.GONE);
				} else {
					units.get(groupPosition).users.get(childPosition).isCheck = true;
					iv_select.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.tv_finish:
				// the list may not have loaded yet
				if (inPersonListBean != null && inPersonListBean.units != null) {
					// Walks units then users in order; the first participant with isCheck set
					// produces the result.
					for (int i = 0; i < inPersonListBean.units.size(); i++) {
						int size = inPersonListBean.units.get(i).users.size();
						for (int j = 0; j < size; j++) {
							if (inPersonListBean.units.get(i).users.get(j).isCheck) {
								flag = true;
								// The launching intent is reused, so its incoming extras are
								// returned along with units.
								Intent intent = getIntent();
								Bundle bundle = new Bundle();
								// The list holds both ticked and unticked participants; the
								// receiver filters on isCheck.
								bundle.putSerializable("units", (Serializable) inPersonListBean.units);
								intent.putExtras(bundle);

								setResult(3, intent);
								finish();
								break;
							}
						}
					}
				}
				// Shown when nothing is ticked, including when the list never loaded.
				if (!flag) {
					ToastUtils.shortgmsg(this,"请选择参与人！");
				}

				break;
		}
	}

	private void getData() {
		String url = ConstantUtils.getPatrolThirdDutyUsers + "/" + project_group_id;
		// A missing token gives null, which is passed as the header value unchanged.
		String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String error) {
						ToastUtils.shortgmsg(context,"请求失败,请检查网络");
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("tag", responseInfo.result);
						// Called before the body is checked, so an errcode other than "200" ends
						// with no adapter set and no error state.
						loadSuccess();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A missing errcode or msg key throws JSONException and falls through
							// to loadNonet.
							String errcode = jsonObject.getString("errcode");
							String msg = jsonObject.getString("msg");

							if (errcode.equals("200")) {
								inPersonListBean = JsonUtils.ToGson(msg, InPersonListBean.class);

								if (inPersonListBean.units != null && inPersonListBean.units.size() > 0) {

									// Replaces the shared list before the adapter is built, since
									// every adapter method reads units.
									units =inPersonListBean.units;
									AddInPersonAdapter addInPersonAdapter = new AddInPersonAdapter();
									elvCompany.setAdapter(addInPersonAdapter);
									elvCompany.setGroupIndicator(null);
									elvCompany.setDividerHeight(0);

									// Unticks every participant so the list opens with nothing
									// selected.
									for (int i = 0; i < inPersonListBean.units.size(); i++) {
										int size = inPersonListBean.units.get(i).users.size();
										for (int j = 0; j < size; j++) {
											inPersonListBean.units.get(i).users.get(j).isCheck = false;
										}
									}

								} else {
									// A reply with no units shows the empty state.
									loadNoData();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}
					}
				});
	}

	/**
	 * Groups are UnitBeans shown by unit_name; children are their users, with a tick when isCheck
	 * is true.
	 */
	class AddInPersonAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return units.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return units.get(groupPosition).users.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return units.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return units.get(groupPosition).users.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions and are declared unstable.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
			ViewHolder viewHolders;
			// A new row is inflated only when there is no view to recycle; its ViewHolder is kept
			// in the tag for reuse.
			if (view == null) {
				viewHolders = new ViewHolder();
				view = View.inflate(context, R.layout.item_company_type, null);
				viewHolders.tv_type_name = view.findViewById(R.id.tv_type_name);
				viewHolders.iv_expand = view.findViewById(R.id.iv_expand);
				view.setTag(viewHolders);
			} else {
				viewHolders = (ViewHolder) view.getTag();
			}

			viewHolders.tv_type_name.setText(units.get(groupPosition).unit_name);
			// Here the arrow follows the unit's isCheck rather than the isExpanded argument; the
			// group click listener keeps the two equal.
			viewHolders.iv_expand.setSelected(units.get(groupPosition).isCheck);

			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
			ViewHolder viewHolders;
			if (view == null) {
				viewHolders = new ViewHolder();
				view = View.inflate(context, R.layout.item_company_name, null);
				viewHolders.iv_select = view.findViewById(R.id.iv_select);
				viewHolders.tv_company_name = view.findViewById(R.id.tv_company_name);
				view.setTag(viewHolders);
			} else {
				viewHolders = (ViewHolder) view.getTag();
			}

			InPersonListBean.UnitBean.InPersonBean inPersonBean = units.get(groupPosition).users.get(childPosition);
			viewHolders.tv_company_name.setText(inPersonBean.name);
			// Visibility is set either way so a recycled row never keeps an old tick.
			if (inPersonBean.isCheck) {
				viewHolders.iv_select.setVisibility(View.VISIBLE);
			} else {
				viewHolders.iv_select.setVisibility(View.GONE);
			}

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			public TextView tv_type_name;
			public ImageView iv_expand;
			public ImageView iv_select;
			public TextView tv_company_name;
		}
	}
}
