/*
 * Runs the login screen against the test server with each seeded kind of account and checks the
 * outcome. An accepted user gets an Intent to MainActivity plus a stored token. A wrong password,
 * empty fields or an unaudited account give a toast, and a rejected account gets a popup with the
 * reason and a way to apply again. tryLogin opens a fresh Login, types both fields and presses
 * login without waiting, so each test waits for its own result.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, and what each kind of account sees. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Reads the app's stored preferences, so tests can check what login saved or left out.
     */
    private static SpUtils sp() {
        return SpUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * tryLogin returns right after the click; callers wait for a toast, popup or next screen
     * themselves.
     */
    private static Login tryLogin(String user, String password) {
        Login login = open(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class));
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void seededUserReachesMainWithChatCredentials() {
        Intent main = logIn(USER, PASSWORD);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The chat password is the login password, and the chat user name equals the stored
        // localuserid.
        assertEquals(PASSWORD, main.getStringExtra("chatPassword"));
        assertEquals(main.getStringExtra("chatUserName"), sp().get("localuserid", null));
        assertTrue(sp().get("token", "").length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersReason() {
        tryLogin(USER, "654321");
        waitFor(() -> lastToast() != null);
        assertEquals("密码错误", lastToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        tryLogin(USER, "");
        // There is no waitFor: the toast is read right after the click, which works because the
        // empty-field check comes before any request.
        assertEquals("用户名密码不能为空", lastToast());
    }

    @Test
    public void rejectedUserSeesTheReasonAndCanApplyAgain() {
        tryLogin("13800000002", PASSWORD);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView reason = popup.getContentView().findViewById(R.id.tv_reason);
        // The popup's reason text comes from the server and must mention the ID number.
        assertTrue(reason.getText().toString().contains("身份证号"));
        tap(popup.getContentView().findViewById(R.id.tv_allpy_again));
        assertEquals("com.fendevel.css.ui.register.RegisterOneActivity", nextScreen().getComponent().getClassName());
    }

    @Test
    public void unauditedUserIsToldAndForgotten() {
        tryLogin("13800000003", PASSWORD);
        waitFor(() -> lastToast() != null);
        assertEquals("用户未审核", lastToast());
        // A refused unaudited login leaves no token stored.
        assertNull(sp().get("token", null));
    }
}
