package com.fendevel.css.ui;

import android.content.Intent;

import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A1: the program's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void firstRunGoesThroughGuideToLogin() {
        open(Welcome.class, new Intent(RuntimeEnvironment.getApplication(), Welcome.class));
        Intent guide = nextScreen();
        assertEquals(Guide.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void storedLoginGoesStraightToMain() {
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.save("isstartmain", "true");
        sp.save("localuserid", "1");
        sp.save("loginpwd", PASSWORD);
        open(Welcome.class, new Intent(RuntimeEnvironment.getApplication(), Welcome.class));
        Intent main = nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("chatUserName"));
    }
}
