/*
 * Connects an InformDetailsActivity to the views of its layout through ButterKnife. The
 * constructor looks up each view by resource id in source and assigns it to the matching target
 * field. The fields are the header, the title and content fields, the managing unit block, three
 * floating buttons, a row of image views, and three parallel blocks for reply, look and cancel
 * entries. unbind clears the same fields and then forgets the target. The constructor must run on
 * the UI thread before the activity uses any field, and unbind is allowed once.
 */
package com.fendevel.css.ui.inform;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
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
import com.fendevel.css.view.FloatingDraftButton;

public class InformDetailsActivity_ViewBinding<T extends InformDetailsActivity> implements Unbinder {
  /**
   * The activity being bound. Null after unbind, so a repeated unbind can be caught.
   */
  protected T target;

  /**
   * Each call requires its view. A missing id or a view of another class than the one passed makes
   * ButterKnife throw, with the quoted field name in the message. A layout that drops any one of
   * these ids therefore makes opening this screen fail here, with earlier fields already set and
   * later ones left untouched.
   */
  @UiThread
  public InformDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Bound without a type, so viewTop, and viewLine further down, are held as plain View.
    target.viewTop = Utils.findRequiredView(source, R.id.view_top, "field 'viewTop'");
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tvFinish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tvFinish'", TextView.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.etInformTitle = Utils.findRequiredViewAsType(source, R.id.et_inform_title, "field 'etInformTitle'", EditText.class);
    target.llInformProfess = Utils.findRequiredViewAsType(source, R.id.ll_inform_profess, "field 'llInformProfess'", LinearLayout.class);
    target.etInformContent = Utils.findRequiredViewAsType(source, R.id.et_inform_content, "field 'etInformContent'", EditText.class);
    target.llInformLevel = Utils.findRequiredViewAsType(source, R.id.ll_inform_level, "field 'llInformLevel'", LinearLayout.class);
    target.tvReceive = Utils.findRequiredViewAsType(source, R.id.tv_receive, "field 'tvReceive'", TextView.class);
    target.llInformImgList = Utils.findRequiredViewAsType(source, R.id.ll_inform_img_list, "field 'llInformImgList'", LinearLayout.class);
    target.hsvImgList = Utils.findRequiredViewAsType(source, R.id.hsv_img_list, "field 'hsvImgList'", HorizontalScrollView.class);
    target.llImgParent = Utils.findRequiredViewAsType(source, R.id.ll_img_parent, "field 'llImgParent'", LinearLayout.class);
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    // The managing unit block needs all six of its ids present. For example, removing
    // iv_manage_sign_icon from the layout fails the whole binding, not just that icon.
    target.tvManageUnit = Utils.findRequiredViewAsType(source, R.id.tv_manage_unit, "field 'tvManageUnit'", TextView.class);
    target.tvManageUnitName = Utils.findRequiredViewAsType(source, R.id.tv_manage_unit_name, "field 'tvManageUnitName'", TextView.class);
    target.rlManageName = Utils.findRequiredViewAsType(source, R.id.rl_manage_name, "field 'rlManageName'", RelativeLayout.class);
    target.tvManageName = Utils.findRequiredViewAsType(source, R.id.tv_manage_name, "field 'tvManageName'", TextView.class);
    target.ivManageSign = Utils.findRequiredViewAsType(source, R.id.iv_manage_sign, "field 'ivManageSign'", ImageView.class);
    target.ivManageSignIcon = Utils.findRequiredViewAsType(source, R.id.iv_manage_sign_icon, "field 'ivManageSignIcon'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.llNewNotice = Utils.findRequiredViewAsType(source, R.id.ll_new_notice, "field 'llNewNotice'", LinearLayout.class);
    // The class passed is FloatingDraftButton, so the field in the activity must be declared with
    // a type that accepts it, unlike the two FloatingActionButton fields below.
    target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.floatingActionButton, "field 'floatingActionButton'", FloatingDraftButton.class);
    // The field name and the id differ here: liveness is read from floatingActionButton_liveness,
    // and floatingActionButton3 from floatingActionButton_3. Searching for the field name alone
    // will not find the id in the layout.
    target.liveness = Utils.findRequiredViewAsType(source, R.id.floatingActionButton_liveness, "field 'liveness'", FloatingActionButton.class);
    target.floatingActionButton3 = Utils.findRequiredViewAsType(source, R.id.floatingActionButton_3, "field 'floatingActionButton3'", FloatingActionButton.class);
    // Eight separate image views, each looked up by its own id. Each needs a distinct id in the
    // layout, because one id cannot fill two fields with different views.
    target.ivCivil = Utils.findRequiredViewAsType(source, R.id.iv_civil, "field 'ivCivil'", ImageView.class);
    target.ivWater = Utils.findRequiredViewAsType(source, R.id.iv_water, "field 'ivWater'", ImageView.class);
    target.ivElectric = Utils.findRequiredViewAsType(source, R.id.iv_electric, "field 'ivElectric'", ImageView.class);
    target.ivSafe = Utils.findRequiredViewAsType(source, R.id.iv_safe, "field 'ivSafe'", ImageView.class);
    target.ivCount = Utils.findRequiredViewAsType(source, R.id.iv_count, "field 'ivCount'", ImageView.class);
    target.ivHigh = Utils.findRequiredViewAsType(source, R.id.iv_high, "field 'ivHigh'", ImageView.class);
    target.ivMiddle = Utils.findRequiredViewAsType(source, R.id.iv_middle, "field 'ivMiddle'", ImageView.class);
    target.ivLow = Utils.findRequiredViewAsType(source, R.id.iv_low, "field 'ivLow'", ImageView.class);
    // The reply, look and cancel blocks each bind the same seven roles in the same order: time
    // text, content field, image container, list container, unit name text, signature image and
    // outer layout. A new role added to one block has to be added to all three here and in unbind
    // to keep them parallel.
    target.ivNoticeReply = Utils.findRequiredViewAsType(source, R.id.iv_notice_reply, "field 'ivNoticeReply'", ImageView.class);
    target.tvReplyTime = Utils.findRequiredViewAsType(source, R.id.tv_reply_time, "field 'tvReplyTime'", TextView.class);
    target.etReplyContent = Utils.findRequiredViewAsType(source, R.id.et_reply_content, "field 'etReplyContent'", EditText.class);
    target.llReplyImg = Utils.findRequiredViewAsType(source, R.id.ll_reply_img, "field 'llReplyImg'", LinearLayout.class);
    target.llReplyList = Utils.findRequiredViewAsType(source, R.id.ll_reply_list, "field 'llReplyList'", LinearLayout.class);
    target.tvReplyUnitName = Utils.findRequiredViewAsType(source, R.id.tv_reply_unit_name, "field 'tvReplyUnitName'", TextView.class);
    target.ivReplySign = Utils.findRequiredViewAsType(source, R.id.iv_reply_sign, "field 'ivReplySign'", ImageView.class);
    target.llReply = Utils.findRequiredViewAsType(source, R.id.ll_reply, "field 'llReply'", LinearLayout.class);
    target.tvLookTime = Utils.findRequiredViewAsType(source, R.id.tv_look_time, "field 'tvLookTime'", TextView.class);
    target.etLookContent = Utils.findRequiredViewAsType(source, R.id.et_look_content, "field 'etLookContent'", EditText.class);
    target.llLookImg = Utils.findRequiredViewAsType(source, R.id.ll_look_img, "field 'llLookImg'", LinearLayout.class);
    target.llLookList = Utils.findRequiredViewAsType(source, R.id.ll_look_list, "field 'llLookList'", LinearLayout.class);
    target.tvLookUnitName = Utils.findRequiredViewAsType(source, R.id.tv_look_unit_name, "field 'tvLookUnitName'", TextView.class);
    target.ivLookSign = Utils.findRequiredViewAsType(source, R.id.iv_look_sign, "field 'ivLookSign'", ImageView.class);
    target.llLook = Utils.findRequiredViewAsType(source, R.id.ll_look, "field 'llLook'", LinearLayout.class);
    target.tvCancelTime = Utils.findRequiredViewAsType(source, R.id.tv_cancel_time, "field 'tvCancelTime'", TextView.class);
    target.etCancelContent = Utils.findRequiredViewAsType(source, R.id.et_cancel_content, "field 'etCancelContent'", EditText.class);
    target.llCancelImg = Utils.findRequiredViewAsType(source, R.id.ll_cancel_img, "field 'llCancelImg'", LinearLayout.class);
    target.llCancelList = Utils.findRequiredViewAsType(source, R.id.ll_cancel_list, "field 'llCancelList'", LinearLayout.class);
    target.tvCancelUnitName = Utils.findRequiredViewAsType(source, R.id.tv_cancel_unit_name, "field 'tvCancelUnitName'", TextView.class);
    target.ivCancelSign = Utils.findRequiredViewAsType(source, R.id.iv_cancel_sign, "field 'ivCancelSign'", ImageView.class);
    target.llCancel = Utils.findRequiredViewAsType(source, R.id.ll_cancel, "field 'llCancel'", LinearLayout.class);
    // Bound separately from etReplyContent. This TextView and that EditText come from two
    // different ids, so both must exist in the layout.
    target.tvReplyContent = Utils.findRequiredViewAsType(source, R.id.tv_reply_content, "field 'tvReplyContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Thrown when unbind runs a second time, since the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls exactly the fields assigned in the constructor, in the same order. A field set there
    // but missing here would keep its view referenced by the activity after unbind.
    target.viewTop = null;
    target.rlBack = null;
    target.tvFinish = null;
    target.llTop = null;
    target.tvState = null;
    target.etInformTitle = null;
    target.llInformProfess = null;
    target.etInformContent = null;
    target.llInformLevel = null;
    target.tvReceive = null;
    target.llInformImgList = null;
    target.hsvImgList = null;
    target.llImgParent = null;
    target.viewLine = null;
    target.tvManageUnit = null;
    target.tvManageUnitName = null;
    target.rlManageName = null;
    target.tvManageName = null;
    target.ivManageSign = null;
    target.ivManageSignIcon = null;
    target.scrollView = null;
    target.llNewNotice = null;
    target.floatingActionButton = null;
    target.liveness = null;
    target.floatingActionButton3 = null;
    target.ivCivil = null;
    target.ivWater = null;
    target.ivElectric = null;
    target.ivSafe = null;
    target.ivCount = null;
    target.ivHigh = null;
    target.ivMiddle = null;
    target.ivLow = null;
    target.ivNoticeReply = null;
    target.tvReplyTime = null;
    target.etReplyContent = null;
    target.llReplyImg = null;
    target.llReplyList = null;
    target.tvReplyUnitName = null;
    target.ivReplySign = null;
    target.llReply = null;
    target.tvLookTime = null;
    target.etLookContent = null;
    target.llLookImg = null;
    target.llLookList = null;
    target.tvLookUnitName = null;
    target.ivLookSign = null;
    target.llLook = null;
    target.tvCancelTime = null;
    target.etCancelContent = null;
    target.llCancelImg = null;
    target.llCancelList = null;
    target.tvCancelUnitName = null;
    target.ivCancelSign = null;
    target.llCancel = null;
    target.tvReplyContent = null;

    // Clearing target is what arms the already-cleared check above.
    this.target = null;
  }
}
