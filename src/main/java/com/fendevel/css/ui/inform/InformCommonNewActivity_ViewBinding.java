/*
 * Connects an InformCommonNewActivity to the views of its layout through ButterKnife. The
 * constructor looks up each view by resource id in source and stores it in the matching field of
 * the target. unbind later clears those same fields. The constructor must run on the UI thread
 * before the activity reads any of these fields, and unbind may run only once per binding
 * instance.
 */
package com.fendevel.css.ui.inform;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendevel.R;

public class InformCommonNewActivity_ViewBinding<T extends InformCommonNewActivity> implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  protected T target;

  /**
   * Every lookup is required. If an id is absent from source, or is found with a class other than
   * the one passed, ButterKnife throws at once and names the quoted field in the message. Binding
   * then stops part way, with only the fields above that line set.
   */
  @UiThread
  public InformCommonNewActivity_ViewBinding(T target, View source) {
    this.target = target;

    // No type argument is given here, so viewTop is kept as a plain View.
    target.viewTop = Utils.findRequiredView(source, R.id.view_top, "field 'viewTop'");
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tvFinish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tvFinish'", TextView.class);
    target.etInformTitle = Utils.findRequiredViewAsType(source, R.id.et_inform_title, "field 'etInformTitle'", EditText.class);
    target.llInformProfess = Utils.findRequiredViewAsType(source, R.id.ll_inform_profess, "field 'llInformProfess'", LinearLayout.class);
    target.tvInformContentTag = Utils.findRequiredViewAsType(source, R.id.tv_inform_content_tag, "field 'tvInformContentTag'", TextView.class);
    target.etInformContent = Utils.findRequiredViewAsType(source, R.id.et_inform_content, "field 'etInformContent'", EditText.class);
    target.llInformLevel = Utils.findRequiredViewAsType(source, R.id.ll_inform_level, "field 'llInformLevel'", LinearLayout.class);
    target.ivProject = Utils.findRequiredViewAsType(source, R.id.iv_project, "field 'ivProject'", ImageView.class);
    target.ivCompany = Utils.findRequiredViewAsType(source, R.id.iv_company, "field 'ivCompany'", ImageView.class);
    target.ivMyCompany = Utils.findRequiredViewAsType(source, R.id.iv_my_company, "field 'ivMyCompany'", ImageView.class);
    target.ivAddProject = Utils.findRequiredViewAsType(source, R.id.iv_add_project, "field 'ivAddProject'", ImageView.class);
    target.tvProject = Utils.findRequiredViewAsType(source, R.id.tv_project, "field 'tvProject'", TextView.class);
    target.ivInformAddImg = Utils.findRequiredViewAsType(source, R.id.iv_inform_add_img, "field 'ivInformAddImg'", ImageView.class);
    target.llInformImgList = Utils.findRequiredViewAsType(source, R.id.ll_inform_img_list, "field 'llInformImgList'", LinearLayout.class);
    target.hsvImgList = Utils.findRequiredViewAsType(source, R.id.hsv_img_list, "field 'hsvImgList'", HorizontalScrollView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
    target.tvUnitName = Utils.findRequiredViewAsType(source, R.id.tv_unit_name, "field 'tvUnitName'", TextView.class);
    target.tvManagement = Utils.findRequiredViewAsType(source, R.id.tv_management, "field 'tvManagement'", TextView.class);
    target.ivSign = Utils.findRequiredViewAsType(source, R.id.iv_sign, "field 'ivSign'", ImageView.class);
    target.ivSignIcon = Utils.findRequiredViewAsType(source, R.id.iv_sign_icon, "field 'ivSignIcon'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field set in the constructor is nulled here, in the same order. A view added to the
    // constructor but left out of this list stays referenced by the activity after unbind.
    target.viewTop = null;
    target.rlBack = null;
    target.tvFinish = null;
    target.etInformTitle = null;
    target.llInformProfess = null;
    target.tvInformContentTag = null;
    target.etInformContent = null;
    target.llInformLevel = null;
    target.ivProject = null;
    target.ivCompany = null;
    target.ivMyCompany = null;
    target.ivAddProject = null;
    target.tvProject = null;
    target.ivInformAddImg = null;
    target.llInformImgList = null;
    target.hsvImgList = null;
    target.tvUnit = null;
    target.tvUnitName = null;
    target.tvManagement = null;
    target.ivSign = null;
    target.ivSignIcon = null;
    target.scrollView = null;

    // Dropping the target marks this binding as used up for the null check above.
    this.target = null;
  }
}
