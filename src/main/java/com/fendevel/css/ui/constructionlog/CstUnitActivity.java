/*
 * Fetches the units of one project group from the server, lists their names, and returns the
 * tapped unit's name and unit_id to the launching screen as a result. onCreate reads
 * project_group_id from the intent and the stored token, then getData sends an authorized GET.
 * When errcode is "200" and units is non-empty, setData stores the list in unitList and attaches
 * an adapter that reads that same field. A row tap writes the extras into the incoming intent and
 * finishes with RESULT_OK. The back button finishes without setting a result here.
 */
package com.fendevel.css.ui.constructionlog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.fendevel.css.qhjbean.ConstructionCompanyBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CstUnitActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	@BindView(R.id.rl_top)
	RelativeLayout rlTop;
	@BindView(R.id.rl_back)
	RelativeLayout rlBack;
	@BindView(R.id.list_view)
	ListView listView;
	@BindView(R.id.activity_charge_person)
	LinearLayout activityChargePerson;

	/**
	 * Filled by fetchIntent and appended as the last path segment of the request URL.
	 */
	private String project_group_id;
	private String token;
	private ConstructionCompanyBean constructionCompanyBean;
	/**
	 * Shared by the adapter and onItemClick so that list positions and click positions index the
	 * same list; it is assigned only in setData, which runs only for a non-empty units list.
	 */
	private List<ConstructionCompanyBean.UnitBean> unitList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_cst_unit,R.id.rl_top,R.id.list_view);
		ButterKnife.bind(this);
		// Must run before getData, because the URL and the Authorization header are built from the
		// fields it fills.
		fetchIntent();
		setListener();

		getData();

	}

	private void getData() {
		// For example, a project_group_id of "12" gives the constant base URL followed by "/12".
		String url = ConstantUtils.getUserLogUsersOfPGByUnitType + "/"+project_group_id;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		HttpUtils httpUtils = new HttpUtils();
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadNonet();
						ToastUtils.shortgmsg(context, "请求失败,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("tag", "" + arg0.result.toString());
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Both keys are required: getString throws JSONException when one is
							// absent, which the catch below turns into the no-network state and a
							// toast.
							String errcode = json.getString("errcode");
							// On success msg holds the payload JSON; otherwise it is appended to
							// the error toast.
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								constructionCompanyBean = JsonUtils.ToGson(msg,ConstructionCompanyBean.class);
								// A null or empty units list shows the no-data state and leaves no
								// adapter attached, so no rows can be clicked.
								if(constructionCompanyBean.units != null && constructionCompanyBean.units.size()>0){
									loadSuccess();
									setData();
								}else{
									loadNoData();
								}
								
							} else {
								loadNonet();
								ToastUtils.shortgmsg(context, "请求失败" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
							ToastUtils.shortgmsg(context, "请求失败");
						}

					}

				});
	}
	
	private void setData() {
		unitList = constructionCompanyBean.units;
		PatrolTypeAdapter patrolTypeAdapter = new PatrolTypeAdapter();
		listView.setAdapter(patrolTypeAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The incoming intent is reused, so the caller gets back its own extras plus name and
		// unit_id.
		getIntent().putExtra("name", unitList.get(position).name);
		getIntent().putExtra("unit_id", unitList.get(position).unit_id);
		setResult(RESULT_OK, getIntent());
		finish();
	}
	private void fetchIntent() {
		project_group_id = getIntent().getStringExtra("project_group_id");
		// null is passed as the default, so a missing saved token leaves token as whatever SpUtils
		// returns for that default.
		token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		
	}

	private void setListener() {
		rlBack.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base handling runs first, and then only the back button is acted on here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Yields one row per element of unitList, each a single text view showing the unit name;
	 * positions map straight onto unitList indices.
	 */
	class PatrolTypeAdapter extends BaseAdapter {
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
			// A recycled row keeps its ViewHolder in the tag, so inflation and findViewById run
			// only once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.qhj_item_text, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		        convertView.setTag(holder);  
		      }else{  
		          holder =(ViewHolder) convertView.getTag();  
		      }
			holder.tv_name.setText(unitList.get(position).name);
			return convertView;
		}

	}

	static class ViewHolder {
		private TextView tv_name;
	}
	
}
