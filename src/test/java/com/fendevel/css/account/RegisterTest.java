/*
 * Drives account registration from the login screen's register link, through the company, job and
 * project pickers of step one, to the form on step two. Each test runs under Robolectric and
 * checks the screens and the store of AppTestBase's server. stepTwo calls pick once per picker, in
 * the order step one accepts them. fill types the form and calls sendCode, which captures
 * System.out to read the code the SMS service printed. One test registers and checks both the
 * stored user and the refused login. The others check the refusals for missing choices, bad input
 * and a phone already registered.
 */
package com.fendevel.css.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.ui.Login;
import com.fendevel.css.ui.register.RegisterTwoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a new account from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestBase {

    /** A valid 18-digit ID number (its check digit is X). */
    private static final String ID = "11010519491231002X";

    /**
     * Prefixes 139 to the last eight digits of the microsecond clock, zero-padded, so calls at
     * different microseconds give different phones. For example, nanoTime()/1000 = 1234567890123
     * gives 67890123 and "13967890123".
     */
    private static String newPhone() {
        return String.format("139%08d", System.nanoTime() / 1000 % 100_000_000);
    }

    /** Taps the row that opens a picker, lets choose act in it, and hands its result back to the parent. */
    private static void pick(Activity parent, int rowId, Consumer<Activity> choose) {
        click(parent, rowId);
        // The started Intent is kept because receiveResult must be given the same request to route
        // the picker's answer back to the parent.
        Intent request = nextScreen();
        Activity picker = open(request);
        choose.accept(picker);
        // Fails here if choose left the picker open, before any result is handed back.
        assertTrue(picker.isFinishing());
        // The picker's own result code and Intent are forwarded unchanged, so the parent sees
        // exactly what the picker set.
        shadowOf(parent).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> true);
    }

    /** Login → 注册 → company 华南工程监理有限公司, job 总监理工程师, project 滨海大道综合管廊工程 → step two. */
    private static RegisterTwoActivity stepTwo() {
        Login login = open(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class));
        click(login, R.id.tv_register);
        Activity one = open(nextScreen());
        // Company goes first: the job row refuses to open without a unit, as
        // pickersRefuseMissingChoices checks.
        pick(one, R.id.rl_company, p -> clickText(p, "华南工程监理有限公司"));
        pick(one, R.id.rl_job, p -> clickText(p, "总监理工程师"));
        // The company and job pickers close on one tap, as pick asserts, but the project picker
        // takes a tick and then tv_finish.
        pick(one, R.id.rl_project, p -> {
            clickText(p, "滨海大道综合管廊工程");
            click(p, R.id.tv_finish);
        });
        // All three choices must show on step one once the results are handed back, before
        // btn_next moves on.
        assertTrue(shows(one, "华南工程监理有限公司") && shows(one, "总监理工程师") && shows(one, "滨海大道综合管廊工程"));
        click(one, R.id.btn_next);
        return open(nextScreen());
    }

    /** Taps 获取验证码 and reads the code the SMS service printed for the phone. */
    static String sendCode(Activity screen, String phone) {
        type(screen, R.id.edt_phone, phone);
        // System.out is swapped for a buffer around the tap only. It is restored in finally, so a
        // failing wait does not leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            click(screen, R.id.btn_send_code);
            waitFor(() -> "验证码已经发送".equals(lastToast()));
        } finally {
            System.setOut(out);
        }
        // The code is the run of digits after "phone: " in the captured output. find() fails the
        // test when nothing was printed for this phone.
        Matcher m = Pattern.compile(phone + ": (\\d+)").matcher(printed.toString(StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Fills the form with the fixed valid ID and a code from a real send. The phone must pass the
     * client's format check, because sendCode waits for the sent toast.
     */
    private static void fill(RegisterTwoActivity two, String name, String phone, String password, String confirm) {
        type(two, R.id.edt_name, name);
        type(two, R.id.edt_user_number, ID);
        type(two, R.id.edt_code, sendCode(two, phone));
        type(two, R.id.edt_password, password);
        type(two, R.id.edt_confirm_password, confirm);
    }

    @Test
    public void newUserRegistersThroughThePickersAndWaitsForAudit() {
        RegisterTwoActivity two = stepTwo();
        String phone = newPhone();
        // ll_female is what makes the stored sex "2", checked below.
        click(two, R.id.ll_female);
        fill(two, "赵敏", phone, "abc123", "abc123");
        // iv_confirm is visible with the valid ID typed; the bad-input test shows it GONE after a
        // shortened ID.
        assertEquals(View.VISIBLE, two.findViewById(R.id.iv_confirm).getVisibility());
        click(two, R.id.btn_submit);

        // A successful submit goes back to Login instead of signing in.
        assertEquals(Login.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("注册成功，请等待审核", lastToast());
        // The new user is found by the phone stored as loginid. Status "0" and the unit, type and
        // project-group ids are what the three picker choices map to in the server's data.
        JsonObject user = server.store().find("users", "loginid", phone);
        assertEquals("赵敏", user.get("name").getAsString());
        assertEquals("2", user.get("sex").getAsString());
        assertEquals("0", user.get("status").getAsString());
        assertEquals(2, user.get("unit_id").getAsInt());
        assertEquals(4, user.get("user_type_id").getAsInt());
        assertEquals("[1]", user.get("project_group_ids").toString());
        // not yet audited: logging in is refused
        Login login = open(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class));
        // The new credentials reach the server, which refuses the login until the account is
        // audited.
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, "abc123");
        click(login, R.id.btn_login);
        waitFor(() -> "用户未审核".equals(lastToast()));
    }

    @Test
    public void pickersRefuseMissingChoices() {
        Login login = open(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class));
        click(login, R.id.tv_register);
        Activity one = open(nextScreen());
        // Step one checks its choices in order, unit first and then job. rl_job without a unit
        // shows a toast and starts no picker.
        click(one, R.id.btn_next);
        assertEquals("请选择单位！", lastToast());
        click(one, R.id.rl_job);
        assertEquals("请先选择单位", lastToast());
        assertNull(shadowOf(one).getNextStartedActivity());

        pick(one, R.id.rl_company, p -> clickText(p, "滨海建工集团有限公司"));
        click(one, R.id.btn_next);
        assertEquals("请选择职务！", lastToast());
        // the project picker lists only the unit's projects and needs one ticked
        click(one, R.id.rl_project);
        Activity projects = open(nextScreen());
        // Waits for the project list to load before checking the second name.
        waitFor(() -> shows(projects, "海景花园住宅项目"));
        assertTrue(shows(projects, "滨海大道综合管廊工程"));
        click(projects, R.id.tv_finish);
        assertEquals("请选择项目", lastToast());
        // A refused finish keeps the picker open, so no result reaches step one.
        assertTrue(!projects.isFinishing());
    }

    @Test
    public void stepTwoRefusesBadInputAndTakenPhones() {
        RegisterTwoActivity two = stepTwo();
        // a malformed number gets no code
        type(two, R.id.edt_phone, "12345");
        click(two, R.id.btn_send_code);
        waitFor(() -> "验证失败".equals(lastToast()));

        // The user count before any submit, used at the end to show that no refused attempt stored
        // an account.
        int users = server.store().all("users").size();
        String phone = newPhone();
        // The passwords differ by one character, which is refused client-side before any request,
        // so the toast is asserted without waiting.
        fill(two, "钱进", phone, "abc123", "abc124");
        click(two, R.id.btn_submit);
        assertEquals("两次密码输入不一致，请重新输入！", lastToast());

        // a code other than the one sent to the phone
        String sent = ((EditText) two.findViewById(R.id.edt_code)).getText().toString();
        // The passwords now match, so the wrong code is the only fault left.
        type(two, R.id.edt_confirm_password, "abc123");
        // One more than the sent code, wrapped to four digits: "0417" gives "0418" and "9999"
        // gives "0000", so it never equals the sent code.
        type(two, R.id.edt_code, String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
        click(two, R.id.btn_submit);
        waitFor(() -> "验证码不正确".equals(lastToast()));

        // the server refuses a phone that already has an account, and a bad ID number
        fill(two, "钱进", USER, "abc123", "abc123");
        // fill sent a fresh code to the registered USER phone; the refusal comes on submit.
        click(two, R.id.btn_submit);
        waitFor(() -> "该手机号已注册".equals(lastToast()));
        // Back to the fresh phone and its earlier code, so the shortened ID is the only fault.
        type(two, R.id.edt_phone, phone);
        type(two, R.id.edt_code, sent);
        type(two, R.id.edt_user_number, "11010519491231");
        assertEquals(View.GONE, two.findViewById(R.id.iv_confirm).getVisibility());
        click(two, R.id.btn_submit);
        waitFor(() -> "身份证号码格式不正确".equals(lastToast()));
        // The user count is unchanged, so no refused attempt stored an account.
        assertEquals(users, server.store().all("users").size());
        // No screen was started by any of the refused submits.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
