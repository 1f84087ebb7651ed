/*
 * Shows a preview card for a project item and, when the user taps share, sends it through Easemob
 * chat to every user id in the "list" extra. onCreate runs four steps in order: it loads the
 * sender's stored profile, finds the views, fills the card from the intent extras, and then wires
 * the clicks. For each receiver, onClick first sets the shared conversation field. It then calls
 * sendShareMessage, which draws ll_share to a bitmap, saves it as a PNG and sends it as an image
 * with the item fields attached. When a description was typed, sendTextMessage sends it
 * afterwards.
 */
package com.fendevel.css.base.project;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.ViewUtils;
import com.fendevel.R;
import com.fendevel.css.bean.UserInfo;
import com.fendevel.css.utils.ActivityCollector;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDetail extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back_main;
	/**
	 * Receiver user ids from the "list" extra. onClick turns each entry into a chat username with
	 * String.valueOf.
	 */
	private List<Integer> list;
	private LinearLayout ll_share;
	private EditText et_describe_share;
	private String car_id;
	private String car_group_id;
	private String car_title;
	private String car_type;
	private String car_content;
	private String car_navBarTitle;
	private TextView tv_share;
	private TextView tv_title_share;
	private TextView tv_content_share;
	private ImageView iv_type;
	/**
	 * onClick sets this to the conversation of the receiver being sent to. Both send methods add
	 * their message to it, so it must be assigned before either one is called.
	 */
	private EMConversation conversation;
	private String user_pic;
	private String userid;
	private String car_navBar_title;
	private String textMessage;
	private UserInfo userinfo;
	private String from_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		ViewUtils.inject(this, this); 
		ActivityCollector.addActivity(this);
		initUserData();
		initView();
		initData();
		initClick();
	}
	
	/**
	 * Reads the "userinfo" JSON stored in SpUtils. The sender's name and picture go onto every
	 * image message as attributes, so this must run before any share is sent.
	 */
	private void initUserData() {
		String user = SpUtils.getInstance(getApplicationContext()).getString(
				"userinfo", null);
		userinfo = JsonUtils.ToGson(user, UserInfo.class);
		from_name = userinfo.getMsg().getUser().getName();
		user_pic = userinfo.getMsg().getUser().getUser_pic();
		userid = Integer.toString(userinfo.getMsg().getUser().getUser_id());
	}

	private void initClick() {
		tv_share.setOnClickListener(this);
		iv_back_main.setOnClickListener(this);
	}
	
	private void initView() {
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_title_share = (TextView) findViewById(R.id.tv_title_share);
		tv_content_share = (TextView) findViewById(R.id.tv_content_share);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		et_describe_share = (EditText) findViewById(R.id.et_describe_share);
		iv_type = (ImageView) findViewById(R.id.iv_type);
		iv_back_main = (ImageView) findViewById(R.id.iv_back_main);
	}
	@SuppressWarnings("unchecked")
	private void initData(){
		Intent intent = getIntent();
		// The loop below calls size() on this list, so the calling screen must put the "list"
		// extra.
		list = intent.getIntegerArrayListExtra("list");
		for (int i = 0; i < list.size(); i++) {
			Log.i("list i", ""+String.valueOf(list.get(i)));
		}
		car_id = intent.getStringExtra("car_id");
		car_title = intent.getStringExtra("car_title");
		car_type = intent.getStringExtra("car_type");
		car_navBarTitle = intent.getStringExtra("car_navBarTitle");
		car_content = intent.getStringExtra("car_content");
		Log.i("sharecontent", list.toString());
		tv_content_share.setText(car_content);
		/**项目id*/
		car_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", null);
		car_navBar_title = SpUtils.getInstance(getApplicationContext()).get("proname", null);
		tv_title_share.setText(car_title);
		
		// Maps each type code to a card icon. Codes "4" and "99" share one drawable, and any other
		// code keeps the layout's default image. equals is called on car_type, so the extra must
		// be present.
		if (car_type.equals("0")) {
			iv_type.setImageResource(R.drawable.project_de_img9);
		}else if (car_type.equals("1")) {
			iv_type.setImageResource(R.drawable.project_de_img2);
		}else if (car_type.equals("2")) {
			iv_type.setImageResource(R.drawable.project_de_img5);
		}else if (car_type.equals("3")) {
			iv_type.setImageResource(R.drawable.project_de_img1);
		}else if (car_type.equals("4")) {
			iv_type.setImageResource(R.drawable.project_de_img4);
		}else if (car_type.equals("5")) {
			iv_type.setImageResource(R.drawable.project_de_img6);
		}else if (car_type.equals("6")) {
			iv_type.setImageResource(R.drawable.project_de_img7);
		}else if (car_type.equals("7")) {
			iv_type.setImageResource(R.drawable.project_de_img12);
		}else if (car_type.equals("8")) {
			iv_type.setImageResource(R.drawable.project_de_img13);
		}else if (car_type.equals("99")) {
			iv_type.setImageResource(R.drawable.project_de_img4);
		}
		if (et_describe_share.getText() != null) {
			textMessage = et_describe_share.getText().toString();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_main:
			ActivityCollector.finishAll();
			break;
		case R.id.tv_share:
			// Per receiver, the image card is sent first, then a text message only if the
			// description is not blank after trimming. For example, list [12, 34] with text "look"
			// sends image to "12", text to "12", image to "34", then text to "34".
			for (int i = 0; i < list.size(); i++) {
				conversation = EMChatManager.getInstance().getConversation(""+String.valueOf(list.get(i)));
				sendShareMessage(""+String.valueOf(list.get(i)));
				if (!et_describe_share.getText().toString().trim().equals("")) {
					sendTextMessage(""+String.valueOf(list.get(i)));
				}
			}
			// The toast and finishAll run as soon as the sends are queued, without waiting for
			// their callbacks.
			ToastUtils.shortgmsg(getApplicationContext(), "分享成功");
			ActivityCollector.finishAll();
			break;
		}
	}
	
	/**
     * 发送文本消息
     * 
     * @param receiver
     *            receiver id
     */
    private void sendTextMessage(String receiver) {
        // create a message
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The description field is read again at send time, so the untrimmed text is what gets
        // sent.
        TextMessageBody txtBody = new TextMessageBody(et_describe_share.getText().toString());
        // set message body
        message.addBody(txtBody);
        message.setReceipt(receiver);
        // send message
        conversation.addMessage(message);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack(){

            @Override
            public void onError(int arg0, String arg1) {
                Log.i("分享失败", "文字"+arg1.toString() +"--"+arg0);

            }

            @Override
            public void onProgress(int arg0, String arg1) {

            }

            @Override
            public void onSuccess() {
                 // finishAll is called again on delivery, although onClick has already called it.
                 ActivityCollector.finishAll();
            }});

    }
    

	
	
	/**分享              share           */
	private void sendShareMessage(String receiver) {
		// Draws the card as it is now. The view must already be laid out with a non-zero size,
		// because Bitmap.createBitmap rejects a zero width or height.
		Bitmap bitmap = createBirmap(ll_share);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		// Naming the file after the message id gives each receiver's image its own file.
		String imagename = ""+message.getMsgId();
		String filepath = savebitmap(imagename, bitmap);
		// If the PNG could not be written, no image goes to this receiver, but onClick still sends
		// the text message.
		if (filepath == null) {
			return;
		}
		Log.i("sharpath", filepath);
		ImageMessageBody imageBody = new ImageMessageBody(new File(filepath));
		Log.i("sharpath", imageBody.toString());
		imageBody.setSendOriginalImage(true);
        message.addBody(imageBody);
        // set message extension
        JSONObject obj = new JSONObject();
		// A JSONException is only printed, so car_rtf is still attached with the keys that were
		// put before the failure.
		try {
			obj.put("car_type", car_type);
			obj.put("car_id", car_id);
			obj.put("car_title", car_title);
			obj.put("car_group_id", car_group_id);
			obj.put("car_content", car_content);
			obj.put("car_navBarTitle", car_navBarTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Receivers read the item fields from this car_rtf object; from_name and user_pic identify
		// the sender.
		message.setAttribute("car_rtf", obj);
        message.setAttribute("from_name", from_name);
        message.setAttribute("user_pic", user_pic);
        message.setReceipt(receiver);
        // send message
        conversation.addMessage(message);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack(){

            @Override
            public void onError(int arg0, String arg1) {
                Log.i("分享失败", "图片"+arg1.toString() +"--"+arg0);
                
            }

            @Override
            public void onProgress(int arg0, String arg1) {
                
            }

            @Override
            public void onSuccess() {
                ActivityCollector.finishAll();
                
            }});
	}
	
	private String savebitmap(String imagename, Bitmap bitmap) {
		// The file is written to the external storage root. On IOException the partial file is
		// deleted and null is returned.
		File file = new File(Environment.getExternalStorageDirectory(), imagename+".png");
		try {
			// createNewFile returns false when the file already exists, and the stream below then
			// overwrites that file.
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
		return file.getPath();
	}
	
	private Bitmap createBirmap(View view) {
		// ARGB_8888 takes four bytes per pixel, so a 1080×400 card needs 1,728,000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// view.draw paints the view and its children onto the bitmap at the view's current size.
		view.draw(canvas);
		return bitmap;
	}

}
