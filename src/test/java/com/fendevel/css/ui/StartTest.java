/*
 * Robolectric tests of where the Welcome screen routes, set up through values saved with SpUtils.
 * With nothing saved, it opens Guide, and Guide's start button on the last page leads to Login.
 * With "isstartmain" plus a stored user id and password, it opens MainActivity. With the flag
 * alone, it opens Login.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The program's start and Welcome's routing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Launches Welcome and returns the class name of the screen it started next, which is the
     * value each routing test compares.
     */
    private static String welcomeOpens() {
        open(Welcome.class, new Intent(RuntimeEnvironment.getApplication(), Welcome.class));
        return nextScreen().getComponent().getClassName();
    }

    @Test
    public void firstRunGoesThroughGuideToLogin() {
        Intent guide = new Intent(RuntimeEnvironment.getApplication(), Guide.class);
        assertEquals(Guide.class.getName(), welcomeOpens());
        Guide screen = open(Guide.class, guide);
        // swiped to the last page, which shows the way in
        ((ViewPager) screen.findViewById(R.id.vp_guide)).setCurrentItem(2);
        click(screen, R.id.btn_guide_start);
        assertEquals(Login.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void storedLoginGoesStraightToMain() {
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.save("isstartmain", "true");
        sp.save("localuserid", "1");
        sp.save("loginpwd", PASSWORD);
        assertEquals(MainActivity.class.getName(), welcomeOpens());
    }

    @Test
    public void startedBeforeWithoutCredentialsGoesToLogin() {
        // This is the same flag as the previous test but with no user id or password saved, so
        // Welcome takes the Login route instead of going to MainActivity.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("isstartmain", "true");
        assertEquals(Login.class.getName(), welcomeOpens());
    }
}
