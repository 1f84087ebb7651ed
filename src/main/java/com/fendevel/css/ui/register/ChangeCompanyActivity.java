/*
 * Lets the user search a paged list of companies from the findUnits endpoint and hands the chosen
 * one back to the caller. onCreate loads page 1 with no search key. Pressing the search button
 * with text resets the list and page counter and fetches again; pressing it with no text closes
 * the screen. Each successful response either replaces unitList (page 1) or appends to it, and the
 * adapter reads unitList directly. Tapping a row puts that UnitBean into the launching intent
 * under "company" and finishes with result code 1.
 */
package com.fendevel.css.ui.register;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.qhjbean.CompanyBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCompanyActivity extends BaseActivity implements XListView.IXListViewListener {
	private EditText edt_content;
	private TextView tv_cancel_search;
	private TextView tv_name;
	private View view_line;
	private XListView list_view;
	private CompanyAdapter companyAdapter;

	private int pageSize = 20;// 每页数据的条目
	/**
	 * pageIndex is the next page to request. It is advanced only after a page that contains units,
	 * and reset to 1 for a new search.
	 */
	private int pageIndex = 1;// 第几页

	/**
	 * Shared by the adapter, the item click handler and the request callbacks. A page-1 response
	 * replaces this reference, so readers must use the field rather than keep a copy of the list.
	 */
	private List<CompanyBean.UnitBean> unitList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_company);

		bindViews();
		setListener();
		getData();
	}

	private void bindViews() {
		edt_content = (EditText) findViewById(R.id.edt_content);
		tv_cancel_search = (TextView) findViewById(R.id.tv_cancel_search);
		tv_name = (TextView) findViewById(R.id.tv_name);
		view_line = findViewById(R.id.view_line);
		list_view = (XListView) findViewById(R.id.list_view);
	}

	private void setListener() {
		// The header label and divider stay hidden until a first page of results arrives.
		// Pull-to-refresh is off because onRefresh does nothing.
		tv_name.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
		list_view.setPullRefreshEnable(false);

		tv_cancel_search.setOnClickListener(this);
		list_view.setXListViewListener(this);
		list_view.setPullLoadEnable(true);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// List positions are taken as one ahead of unitList indices, so position 1 maps to
				// unitList.get(0).
				bundle.putSerializable("company", unitList.get(position - 1));
				getIntent().putExtras(bundle);
				setResult(1, getIntent());
				finish();
			}
		});

		edt_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button reads "确定" (confirm) while the box has text and "取消" (cancel) when it
				// is empty. onClick tests the trimmed text, so whitespace-only input shows confirm
				// but still closes the screen.
				if (!TextUtils.isEmpty(s)) {
					tv_cancel_search.setText("确定");
				} else {
					tv_cancel_search.setText("取消");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_cancel_search:
				if (!TextUtils.isEmpty(edt_content.getText().toString().trim())) {
					// The old rows are cleared and the adapter notified before the request, and
					// pageIndex is reset so the response replaces the list instead of appending to
					// it.
					unitList.clear();
					if (companyAdapter != null) {
						companyAdapter.notifyDataSetChanged();
					}
					pageIndex = 1;
					getData();
				} else {
					finish();
				}
				break;
		}
	}

	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_type;
	}

	private class CompanyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return unitList.size();
		}

		@Override
		public Object getItem(int position) {
			return unitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.qhj_item_company, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(unitList.get(position).name);
			holder.tv_type.setText("(公司类型：" + unitList.get(position).unit_type_name + ")");
			return convertView;
		}
	}

	private void getData() {
		String url = ConstantUtils.findUnits;
		RequestParams params = new RequestParams();
		// The key is sent only when the trimmed text is non-empty. For input " abc " the query is
		// key=abc&pageIndex=1&pageSize=20.
		if (!TextUtils.isEmpty(edt_content.getText().toString().trim())) {
			params.addQueryStringParameter("key", edt_content.getText().toString().trim());
		}
		params.addQueryStringParameter("pageIndex", "" + pageIndex);
		params.addQueryStringParameter("pageSize", "" + pageSize);

		HttpUtils httpUtils = new HttpUtils();

		final Dialog dialog = Util.createProgressDialog(context, "正在请求...");
		// The progress dialog is shown only for the first page, so loading later pages shows no
		// dialog.
		if (pageIndex == 1) {
			dialog.show();
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UtilLog.e("tag", "" + responseInfo.result);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// errcode is compared as a string, and msg holds the JSON that is parsed into
					// CompanyBean.
					if ("200".equals(errcode)) {
						CompanyBean companyBean = JsonUtils.ToGson(msg, CompanyBean.class);
						if (companyBean.units != null && companyBean.units.size() > 0) {
							// For a first page, a new adapter is built over the new list, and
							// load-more is re-enabled in case a previous search turned it off.
							if (pageIndex == 1) {
								unitList = companyBean.units;
								list_view.setPullLoadEnable(true);
								tv_name.setVisibility(View.VISIBLE);
								view_line.setVisibility(View.VISIBLE);
								companyAdapter = new CompanyAdapter();
								list_view.setAdapter(companyAdapter);
							} else {
								unitList.addAll(companyBean.units);
								companyAdapter.notifyDataSetChanged();
							}

							// With totalPage 3, successes on pages 1 and 2 move pageIndex to 2 and
							// then 3. After page 3, load-more is disabled.
							if (pageIndex < companyBean.totalPage) {
								pageIndex++;
							} else {
								list_view.setPullLoadEnable(false);
							}
							list_view.stopLoadMore();
						} else {
							// An empty later page stays silent; only an empty first page tells the
							// user nothing was found.
							if (pageIndex == 1) {
								ToastUtils.shortgmsg(ChangeCompanyActivity.this, "未找到相关公司!");
							}
							list_view.stopLoadMore();
						}
					} else {
						ToastUtils.shortgmsg(ChangeCompanyActivity.this, "未找到相关公司!");
						list_view.stopLoadMore();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.shortgmsg(ChangeCompanyActivity.this, "数据异常!");
					list_view.stopLoadMore();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				UtilLog.e("tag", "" + s);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				ToastUtils.shortgmsg(ChangeCompanyActivity.this, "请检查网络状态!");
				list_view.stopLoadMore();
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Requests the page that pageIndex already points to, since the previous success advanced
		// it.
		getData();
	}
}
