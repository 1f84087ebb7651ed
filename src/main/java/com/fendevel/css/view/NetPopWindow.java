/*
 * Adds nothing to BasePopWindow: the row texts, icons and click listeners go straight to its
 * constructor.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 登录页选择服务器地址的弹窗：每个地址一行，点击后关闭弹窗并执行该行的监听
 */
public class NetPopWindow extends BasePopWindow {

    public NetPopWindow(Context context, List<String> textList,
            List<Integer> iconList, List<View.OnClickListener> listenerList) {
        super(context, textList, iconList, listenerList);
    }
}
