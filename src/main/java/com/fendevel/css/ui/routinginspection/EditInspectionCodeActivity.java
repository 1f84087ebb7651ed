/*
 * Collects an inspection code typed by the user. Finish returns the trimmed text as the
 * inspection_code extra with result code 1, and an empty or all-blank entry shows a toast instead.
 */
package com.fendevel.css.ui.routinginspection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ToastUtils;

public class EditInspectionCodeActivity extends BaseActivity {

	private TextView tv_finish;
	private RelativeLayout rl_back;
	private EditText edt_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_inspection_code);

		rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		tv_finish = (TextView)findViewById(R.id.tv_finish);
		edt_num = (EditText)findViewById(R.id.edt_num);

		rl_back.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.tv_finish:
				// Trimming first means an entry of only spaces counts as empty; the same trimmed
				// text is the value sent back.
				if (!TextUtils.isEmpty(edt_num.getText().toString().trim())) {
					Intent intent = getIntent();
					intent.putExtra("inspection_code",edt_num.getText().toString().trim());
					setResult(1,intent);
					finish();
				}else {
					ToastUtils.shortgmsg(this,"编号不能为空！");
				}
				break;
		}
	}
}
