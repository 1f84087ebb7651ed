/*
 * Lets the user look up a person from typed text, or jump to a QR scanner or a mail-list screen.
 * The button and the keyboard search action both trim the input and start PersonDetailByPhone with
 * it as the "otherUserId" extra. Blank input only shows a toast. The back row just closes the
 * activity.
 */
package com.fendevel.css.addresslist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dhyt_ejianli.maillist.MailListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ToastUtils;
import com.zbar.lib.CaptureActivity;

public class AddFriend extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.et_input_phone_number)
	private EditText et_input_phone_number;
	@ViewInject(R.id.btn_addfriend)
	private Button btn_addfriend;
	@ViewInject(R.id.rl_qrcode)
	private RelativeLayout rl_qrcode;
	@ViewInject(R.id.rl_mail)
	private RelativeLayout rl_mail;
	private RelativeLayout rl_back;
	private View view_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		// Injection fills the @ViewInject fields from the layout set just above, so it must follow
		// setContentView; initClick dereferences those fields and would fail if they were still
		// null.
		ViewUtils.inject(this, this);
		view_top = findViewById(R.id.view_top);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setImgTransparent(this);
		}

		view_top = findViewById(R.id.view_top);
		// The view_top row is shown only on API 21 and up, the same condition under which the
		// status bar was made transparent above; on older devices it is removed from layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view_top.setVisibility(View.VISIBLE);
		} else {
			view_top.setVisibility(View.GONE);
		}

		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		initClick();
	}

	private void initClick() {
		btn_addfriend.setOnClickListener(this);
		rl_qrcode.setOnClickListener(this);
		rl_mail.setOnClickListener(this);

		// Listens for the soft keyboard's search action so the user can search without pressing
		// the button.
		et_input_phone_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// The return value tells the framework whether the action was consumed; it is true
				// only when a search was actually started, so other actions and blank input fall
				// through to default handling.
				boolean isSucess = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtils.isEmpty(et_input_phone_number.getText().toString().trim())) {
						ToastUtils.shortgmsg(context, "请输入搜索信息");
					} else {
						Intent intent = new Intent(AddFriend.this, PersonDetailByPhone.class);
						// The trimmed text is passed as is, e.g. " 13800 " becomes "13800"; input
						// made only of spaces trims to empty and is caught by the check above.
						intent.putExtra("otherUserId", et_input_phone_number.getText().toString().trim());
						startActivity(intent);
						isSucess = true;
					}
				}
				return isSucess;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The QR and mail rows simply open their screens with no extras.
		switch (v.getId()) {
			case R.id.btn_addfriend:
				if (TextUtils.isEmpty(et_input_phone_number.getText().toString().trim())) {
					ToastUtils.shortgmsg(this, "请输入搜索信息");
				} else {
					Intent intent = new Intent(AddFriend.this, PersonDetailByPhone.class);
					intent.putExtra("otherUserId", et_input_phone_number.getText().toString().trim());
					startActivity(intent);
				}
				break;
			case R.id.rl_qrcode:
				Intent qrcode = new Intent(AddFriend.this, CaptureActivity.class);
				startActivity(qrcode);
				break;
			case R.id.rl_mail:
				Intent intentMail = new Intent(AddFriend.this, MailListActivity.class);
				startActivity(intentMail);
				break;
		}
	}
}
