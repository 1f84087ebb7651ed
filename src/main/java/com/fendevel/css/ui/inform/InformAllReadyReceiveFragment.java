/*
 * Reuses the parent's status-tab pager unchanged; the type string passed in alone sets the second
 * tab title and each page's tab_type.
 */
package com.fendevel.css.ui.inform;

import android.annotation.SuppressLint;

/**
 * 我接收的通知：与我发送的相同的分页，type 为 "2"
 */
@SuppressLint("ValidFragment")
public class InformAllReadyReceiveFragment extends InformAllReadySendFragment {

    public InformAllReadyReceiveFragment() {
    }

    public InformAllReadyReceiveFragment(String project_group_id, String type) {
        super(project_group_id, type);
    }
}
