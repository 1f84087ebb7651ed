/*
 * Shows the intent's "content" text under its "title", editable only when "isEditable" is true. In
 * edit mode, tapping "完成" returns the non-empty text as the "content" extra with RESULT_OK.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.fendevel.R;
import com.fendevel.css.utils.StringUtil;

/**
 * 基础编辑文本的activity
 *
 */
public class BaseEditActivity extends BaseActivity {

	private EditText et;
	private boolean isEditable=false;//是否可以编辑
	private String content;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_edittext);

		fetchIntent();
		bindViews();
		initDatas();
	}

	private void fetchIntent() {
		Intent intent=getIntent();
		// Defaults to false, so without the extra the field is disabled and no right button text
		// is set.
		isEditable=intent.getBooleanExtra("isEditable",false);
		content=intent.getStringExtra("content");
		title=intent.getStringExtra("title");
	}

	private void initDatas() {
		et.setEnabled(isEditable);
		et.setText(content);
		setBaseTitle(title);
		if(isEditable){
			setRight1Text("完成");
		}
	}

	private void bindViews() {
		et=(EditText)findViewById(R.id.et_base_edittext);
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// Empty text shows a toast and returns, leaving the activity open with no result set.
		if(StringUtil.isNullOrEmpty(et.getText().toString())){
			Toast.makeText(context, "编辑的内容不能为空", 2000).show();
			return;
		}
		Intent intent=new Intent();
		intent.putExtra("content", et.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

}
