/*
 * Binds the activity's annotated view fields to views found by id in the given root and clears
 * them again on unbind. The constructor looks up each id, casting where a concrete type is needed;
 * ButterKnife's required lookups throw when an id is missing from the layout or has the wrong
 * type. unbind sets the same fields back to null and drops the target, so it can be called only
 * once per binding.
 */
package com.fendevel.css.ui.inspectioncount;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendevel.R;

public class InspectionCountListActivity_ViewBinding<T extends InspectionCountListActivity> implements Unbinder {
  /**
   * Held until unbind; a null value marks a binding that has already been cleared.
   */
  protected T target;

  /**
   * Must run on the UI thread after the layout is set, since every field is filled from source.
   */
  @UiThread
  public InspectionCountListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // viewTop is only used as a plain View, so it is looked up without a type cast.
    target.viewTop = Utils.findRequiredView(source, R.id.view_top, "field 'viewTop'");
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tvSign = Utils.findRequiredViewAsType(source, R.id.tv_sign, "field 'tvSign'", TextView.class);
    target.llTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'llTop'", LinearLayout.class);
    target.rlReplyCount = Utils.findRequiredViewAsType(source, R.id.rl_reply_count, "field 'rlReplyCount'", RelativeLayout.class);
    target.rlProblemChart = Utils.findRequiredViewAsType(source, R.id.rl_problem_chart, "field 'rlProblemChart'", RelativeLayout.class);
    target.rlMonthChange = Utils.findRequiredViewAsType(source, R.id.rl_month_change, "field 'rlMonthChange'", RelativeLayout.class);
    target.rlProjectSafe = Utils.findRequiredViewAsType(source, R.id.rl_project_safe, "field 'rlProjectSafe'", RelativeLayout.class);
    target.rlProjectProblem = Utils.findRequiredViewAsType(source, R.id.rl_project_problem, "field 'rlProjectProblem'", RelativeLayout.class);
    target.rlSafeCount = Utils.findRequiredViewAsType(source, R.id.rl_safe_count, "field 'rlSafeCount'", RelativeLayout.class);
    target.rlQualitySafeCount = Utils.findRequiredViewAsType(source, R.id.rl_quality_safe_count, "field 'rlQualitySafeCount'", RelativeLayout.class);
    target.rlCompare = Utils.findRequiredViewAsType(source, R.id.rl_compare, "field 'rlCompare'", RelativeLayout.class);
    target.rlAlertFile = Utils.findRequiredViewAsType(source, R.id.rl_alert_file, "field 'rlAlertFile'", RelativeLayout.class);
    // The root layout is bound too; showTimePicker uses it as the anchor for its popup.
    target.activityInspectionCountList = Utils.findRequiredViewAsType(source, R.id.activity_inspection_count_list, "field 'activityInspectionCountList'", LinearLayout.class);
    target.rlInspectionTaskSearch = Utils.findRequiredViewAsType(source, R.id.rl_inspection_task_search, "field 'rlInspectionTaskSearch'", RelativeLayout.class);
    target.rlSafePdf = Utils.findRequiredViewAsType(source, R.id.rl_safe_pdf, "field 'rlSafePdf'", RelativeLayout.class);
  }

  /**
   * Nulls every bound field so the activity no longer holds its views.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewTop = null;
    target.rlBack = null;
    target.tvSign = null;
    target.llTop = null;
    target.rlReplyCount = null;
    target.rlProblemChart = null;
    target.rlMonthChange = null;
    target.rlProjectSafe = null;
    target.rlProjectProblem = null;
    target.rlSafeCount = null;
    target.rlQualitySafeCount = null;
    target.rlCompare = null;
    target.rlAlertFile = null;
    target.activityInspectionCountList = null;
    target.rlInspectionTaskSearch = null;
    target.rlSafePdf = null;

    // Clearing the reference last is what makes any later call throw.
    this.target = null;
  }
}
