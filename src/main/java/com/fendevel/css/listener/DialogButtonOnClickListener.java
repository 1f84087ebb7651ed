/*
 * Callback that receives the clicked View from a dialog button.
 */
package com.fendevel.css.listener;

import android.view.View;

public interface DialogButtonOnClickListener {
    void onClick(View v);
}
