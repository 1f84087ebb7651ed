// Stand-in for EaseMob 2 EaseUI EaseBaseActivity (not served by any registry): the support FragmentActivity that chat screens extend.
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
