/*
 * Splash screen that records the screen size in UtilVar and fades the layout in over three
 * seconds. When the animation ends, it picks the next screen from stored preferences and finishes
 * itself.
 */
package com.fendevel.css.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.MainActivity;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.UtilVar;

/**
 * 启动欢迎页面
 *
 *
 */


public class Welcome extends Activity {

    @ViewInject(R.id.rl_welcome)
    private RelativeLayout rl_welcome;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Injection must follow setContentView so that rl_welcome is found in the inflated layout.
        ViewUtils.inject(this, this);
        WindowManager wm = this.getWindowManager();

        /**记录屏幕的宽、高*/
        UtilVar.screenWidth = wm.getDefaultDisplay().getWidth();
        UtilVar.screenHeight = wm.getDefaultDisplay().getHeight();


        // Opacity goes from 10% to full over 3000 ms.
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);

        aa.setDuration(3000);

        // Keeps the layout fully opaque after the fade, until the next screen appears.
        aa.setFillAfter(true);

        rl_welcome.startAnimation(aa);

        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits for the fade to finish, so the splash is shown for about three
                // seconds.
                toMain();
            }
        });
    }


    private void toMain() {

        // Any value other than the exact string "true", including a missing one, sends the user to
        // the Guide screen.
        String isstartmain = SpUtils.getInstance(getApplicationContext()).get("isstartmain", null);
        if(isstartmain!=null&&isstartmain.equals("true")){
            String chatUserName = SpUtils.getInstance(getApplicationContext()).get("localuserid", null);
            String chatPassword = SpUtils.getInstance(getApplicationContext()).get("loginpwd", null);
            // Both stored credentials must be present to go straight to the main screen, where
            // they are passed as extras; otherwise the Login screen opens.
            if(chatUserName!=null&&chatPassword!=null){
                Intent intent = new Intent(Welcome.this, MainActivity.class);
                intent.putExtra("chatUserName",chatUserName);
                intent.putExtra("chatPassword",chatPassword);
                startActivity(intent);
            }else{
                Intent intent = new Intent(Welcome.this, Login.class);
                startActivity(intent);
            }
            finish();

        }else{
            Intent intent = new Intent(Welcome.this, Guide.class);
            startActivity(intent);
            finish();
        }

    }
}
