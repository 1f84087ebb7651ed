package com.fendevel.css.ui.inspectioncheck;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.qhjbean.PatrolDetailCheckBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.Util;

import java.util.List;

public class QuestionDetailCheckActivity extends BaseActivity {

	@BindView(R.id.rl_back)
	RelativeLayout rlBack;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.tv_question_one)
	TextView tvQuestionOne;
	@BindView(R.id.tv_question_two)
	TextView tvQuestionTwo;
	@BindView(R.id.ll_score)
	LinearLayout llScore;
	@BindView(R.id.tv_score)
	TextView tvScore;
	@BindView(R.id.edt_score)
	EditText edtScore;
	@BindView(R.id.edt_desc)
	EditText edtDesc;
	@BindView(R.id.tv_photo)
	TextView tvPhoto;
	@BindView(R.id.ll_photo_list)
	LinearLayout llPhotoList;
	@BindView(R.id.tv_movie)
	TextView tvMovie;
	@BindView(R.id.ll_movie_list)
	LinearLayout llMovieList;
	@BindView(R.id.rl_all)
	RelativeLayout rlAll;
	@BindView(R.id.scroll_view)
	ScrollView scrollView;
	@BindView(R.id.view_top)
	View viewTop;

	private PatrolDetailCheckBean.PatrolCheckBean.ProblemBean problemBean;
	private List<PatrolDetailCheckBean.PatrolCheckBean.ProblemBean.PatrolItemBean> itemBeanList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail_check);
		ButterKnife.bind(this);
		// Both checks use the same API 21 bound, so viewTop is visible exactly when
		// StatusBarUtil.setImgTransparent has run.
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarUtil.setImgTransparent(this);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			viewTop.setVisibility(View.VISIBLE);
		} else {
			viewTop.setVisibility(View.GONE);
		}
		// fetchIntent must come before setData, which dereferences problemBean.
		fetchIntent();
		setListener();
		setData();
	}

	private void setData() {
		tvQuestionOne
				.setText("[安全]" + problemBean.patrol_type_name + " > " + problemBean.theme_name);
		String item = "";
		itemBeanList = problemBean.items;
		// Items are numbered from 1 and joined with newlines, with none after the last, e.g. items
		// A and B give "1、A\n2、B".
		for (int i = 1; i <= itemBeanList.size(); i++) {
			if (i == itemBeanList.size()) {
				item = item + i + "、" + itemBeanList.get(i - 1).item_name;
			} else {
				item = item + i + "、" + itemBeanList.get(i - 1).item_name
						+ "\n";
			}
		}
		tvQuestionTwo.setText(item);
		edtScore.setText(problemBean.score);
		// The unit label embeds the theme's full score, e.g. a total of 10 gives "分(满分10分)".
		tvScore.setText("分(满分" + problemBean.theme_total_score + "分)");
		edtDesc.setText(problemBean.content);
		// The photo and video labels stay hidden unless at least one matching entry exists.
		for(int i=0;i<problemBean.mimes.size();i++) {
			PatrolDetailCheckBean.PatrolCheckBean.ProblemBean.MineBean mineBean = problemBean.mimes.get(i);
			// Type "1" is shown as a photo; every other type value is shown as a video.
			if ("1".equals(mineBean.type)) {
				tvPhoto.setVisibility(View.VISIBLE);
				addPicToList(mineBean.mime);
			} else {
				tvMovie.setVisibility(View.VISIBLE);
				addShipinImageView(mineBean.mime);
			}
		}
	}

	private void setListener() {
		rlBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}
	}

	private void addPicToList(final String mime) {
		
		// Each photo is a 60×85 dp tile with a 10 dp right margin; Glide loads the URL
		// center-cropped and shows qh_image_photo while loading and on error.
		View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60f),
				Util.dip2px(context, 85f));
		params.rightMargin = Util.dip2px(context, 10f);
		Glide.with(this).load(Uri.parse(mime)).error(
				R.drawable.qh_image_photo).centerCrop().placeholder(
				R.drawable.qh_image_photo).into(iv);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowBigImage.class);
				// The raw mime string is passed as "url" to ShowBigImage.
				intent.putExtra("url", mime);
				startActivity(intent);
			}
		});
		llPhotoList.addView(view, params);
	}

	private void addShipinImageView(final String filePath) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
		ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
		// Video tiles are square 60 dp tiles showing a fixed thumbnail drawable instead of a frame
		// from the video, and the upload mark is hidden.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60f),
				Util.dip2px(context, 60f));
		params.rightMargin = Util.dip2px(context, 10f);

		iv.setImageResource(R.drawable.luxiang_suoluetu);
		iv_mark.setVisibility(View.GONE);
		llMovieList.addView(view, params);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(filePath), "video/*");
				startActivity(intent);
			}
		});
	}

	private void fetchIntent() {
		// The bean is read under the "problemBean" extra key.
		problemBean = (PatrolDetailCheckBean.PatrolCheckBean.ProblemBean) getIntent()
				.getSerializableExtra("problemBean");
	}

}
