/*
 * Binds the nine user-slot views of a LocalViewHolder from an inflated row view, and clears them
 * again. The constructor looks up each id under source with Utils.findRequiredViewAsType and
 * stores the view on the target's fields. The description string names the field in the error
 * raised when an id is absent or of another type. unbind sets those fields and the target
 * reference to null. It must follow construction and run only once, because a second call finds
 * target null and throws.
 */
package com.fendevel.css.ui.constructionlog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendevel.R;
import com.fendevel.css.view.CircleImageView;

public class ConstructionLogActivity$LocalViewHolder_ViewBinding<T extends ConstructionLogActivity.LocalViewHolder> implements Unbinder {
  /**
   * Kept so unbind can reach the fields; it becomes null after unbind, which marks the bindings as
   * cleared.
   */
  protected T target;

  @UiThread
  public ConstructionLogActivity$LocalViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ivUserOne = Utils.findRequiredViewAsType(source, R.id.iv_user_one, "field 'ivUserOne'", CircleImageView.class);
    target.tvNameOne = Utils.findRequiredViewAsType(source, R.id.tv_name_one, "field 'tvNameOne'", TextView.class);
    target.rlUserOne = Utils.findRequiredViewAsType(source, R.id.rl_user_one, "field 'rlUserOne'", RelativeLayout.class);
    target.ivUserTwo = Utils.findRequiredViewAsType(source, R.id.iv_user_two, "field 'ivUserTwo'", CircleImageView.class);
    target.tvNameTwo = Utils.findRequiredViewAsType(source, R.id.tv_name_two, "field 'tvNameTwo'", TextView.class);
    target.rlUserTwo = Utils.findRequiredViewAsType(source, R.id.rl_user_two, "field 'rlUserTwo'", RelativeLayout.class);
    target.ivUserThree = Utils.findRequiredViewAsType(source, R.id.iv_user_three, "field 'ivUserThree'", CircleImageView.class);
    target.tvNameThree = Utils.findRequiredViewAsType(source, R.id.tv_name_three, "field 'tvNameThree'", TextView.class);
    target.rlUserThree = Utils.findRequiredViewAsType(source, R.id.rl_user_three, "field 'rlUserThree'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind fails loudly here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivUserOne = null;
    target.tvNameOne = null;
    target.rlUserOne = null;
    target.ivUserTwo = null;
    target.tvNameTwo = null;
    target.rlUserTwo = null;
    target.ivUserThree = null;
    target.tvNameThree = null;
    target.rlUserThree = null;

    // Cleared last, so that the null check above catches every later call.
    this.target = null;
  }
}
