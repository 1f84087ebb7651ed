/*
 * Callback that passes an untyped list of objects to refresh a fragment.
 */
package com.fendevel.css.listener;

import java.util.List;

public interface OnFragmentRefreshListener {
    void onRefreshFragment(List<Object> data);
}
