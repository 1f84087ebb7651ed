/*
 * Shows attachments as a grid. The caller passes JSON in the "result" extra; getData parses it
 * into BidDetailsInfo and keeps its tenders list, and the adapter shows one cell per tender.
 * Tapping a tender of type 4, 5 or 9 hands its mime value to the system as a URI to view. getData
 * must run before the adapter is built, and initView must run before any view field is touched.
 */
package com.fendevel.css.enclosure;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.fendevel.R;
import com.fendevel.css.base.project.BaseActivity;
import com.fendevel.css.bean.BidDetailsInfo;
import com.fendevel.css.bean.BidTenders;
import com.fendevel.css.utils.ActivityCollector;
import com.fendevel.css.utils.JsonUtils;

import java.util.List;

public class EnclosureActivity extends BaseActivity {

	private TextView title;
	private ImageView iv_title_project;
	private String result;
	private BidDetailsInfo info;
	private List<BidTenders> tenders;
	private GridView gridView_Enclosure;
	private GridViewAdapter adapter;
	private ImageView iv_back_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enclosure_activity);
		ViewUtils.inject(EnclosureActivity.this, EnclosureActivity.this);
		// Parsing comes first so that tenders is set before the adapter reads it, and initView
		// must precede the title and button calls below, which would otherwise hit null fields.
		getData();
		initView();
		title.setText("相关附件");
		iv_title_project.setVisibility(View.INVISIBLE);
		iv_back_main.setVisibility(View.VISIBLE);
		iv_back_main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to ActivityCollector.finishAll instead of finishing only this screen.
				ActivityCollector.finishAll();
			}
		});
		adapter = new GridViewAdapter();
		gridView_Enclosure.setAdapter(adapter);
		gridView_Enclosure.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes tenders directly because the adapter lists the tenders in the
				// same order; types other than 4, 5 and 9 do nothing on tap.
				int i = tenders.get(position).getType();
				// 类型 4、5、9 的附件交给外部程序打开
				if (i == 4) {
					String url = tenders.get(position).getMime();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// startActivity throws ActivityNotFoundException when no installed app accepts
					// this URI.
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					EnclosureActivity.this.startActivity(intent);
				}
				if (i == 5) {
					String url = tenders.get(position).getMime();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					EnclosureActivity.this.startActivity(intent);
				}
				if (i == 9) {
					String url = tenders.get(position).getMime();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					EnclosureActivity.this.startActivity(intent);
				}
			}
		});
	}

	private void getData() {
		result = getIntent().getStringExtra("result");
		Log.i("Enclosure_result", result);
		info = JsonUtils.ToGson(result, BidDetailsInfo.class);
		// Requires the JSON to contain a msg object; tenders itself may be null, which getCount
		// treats as having no items.
		tenders = info.getMsg().getTenders();
		if (tenders != null) {
			for (int i = 0; i < tenders.size(); i++) {
			}
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		iv_title_project = (ImageView) findViewById(R.id.iv_title_project);
		gridView_Enclosure = (GridView) findViewById(R.id.enclosure_document);
		iv_back_main = (ImageView) findViewById(R.id.iv_back_main);
	}

	class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows an empty grid instead of failing.
			return tenders == null ? 0 : tenders.size();
		}

		@Override
		public Object getItem(int position) {
			return tenders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click listener relies on position rather than id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a cell only when the grid has none to recycle, and caches its ImageView in
			// a ViewHolder tag so recycled cells skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_risk_pohto, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.iv_risk_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}

	static class ViewHolder {
		public ImageView imageview;
	}
}
