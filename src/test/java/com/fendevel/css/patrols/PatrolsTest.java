package com.fendevel.css.patrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.ui.routinginspection.InspectionActivity;
import com.fendevel.css.ui.routinginspection.PatrolDetailActivity;
import com.google.gson.JsonObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Patrols (routing inspection), reached from the project hub's 综合巡检 row. */
@RunWith(RobolectricTestRunner.class)
public class PatrolsTest extends AppTestBase {

    private static final String PROJECT = "滨海大道综合管廊工程";
    /** 钱进 (construction company): responsible for every seeded patrol. */
    private static final String MANAGER = "13800000701";
    /** 韩雪 (consultant, unit type 19): creates patrols without third-party inspectors. */
    private static final String CONSULTANT = "13800000703";

    private ActivityController<InspectionActivity> home;
    /** The home screen of the user logged in, if any. */
    private MainActivity main;

    @Before
    public void quiet() {
        ShadowToast.reset();
    }

    // ---- reaching the screens ----

    /**
     * Logs in (logging the previous user out first, as the app would otherwise log them in again) and opens
     * the project's patrol home from its hub, as a user does.
     */
    private InspectionActivity patrols(String user) {
        if (main != null) {
            logOut();
        }
        main = open(logIn(user, PASSWORD));
        click(main, R.id.iv_list);
        clickText(main, PROJECT);
        ManagementActivity hub = open(nextScreen());
        click(hub, R.id.rl_inspection);
        home = Robolectric.buildActivity(InspectionActivity.class, nextScreen()).setup();
        return home.get();
    }

    /** 我的 > 设置 > 退出登录. */
    private void logOut() {
        click(main, R.id.rl_my);
        click(main, R.id.rl_setting);
        Activity settings = open(nextScreen());
        click(settings, R.id.btn_exit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出登录?", shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("com.fendevel.css.ui.Login", nextScreen().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** The user comes back to the patrol home from another screen. */
    private void backHome() {
        home.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The patrol list on screen: the chosen role page, then its chosen status page. */
    private static RecyclerView shownList(InspectionActivity home) {
        Fragment role = current(home.findViewById(R.id.view_pager));
        Fragment status = current(role.getView().findViewById(R.id.view_pager));
        return ((SuperRecyclerView) status.getView().findViewById(R.id.super_recycler_view)).getRecyclerView();
    }

    private static Fragment current(ViewPager pager) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Taps the status tab (全 部, 未处理, 待整改, 已回复, 已驳回, 已销项) of the role page on screen. */
    private static void tab(InspectionActivity home, String name) {
        Fragment role = current(home.findViewById(R.id.view_pager));
        clickTextIn(role.getView(), name);
    }

    /** The row of the list that shows the text, scrolling the list to it and waiting for it. */
    private static View row(RecyclerView list, String text) {
        waitFor(() -> scrollTo(list, text) != null);
        return list.findContainingItemView(find(list, text));
    }

    private static View scrollTo(RecyclerView list, String text) {
        for (int i = 0; find(list, text) == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return find(list, text);
    }

    /**
     * Touches the row that shows the text as a finger does: a tap, or a press held past the long-press time.
     * A moment passes first, so two taps in a row are not taken for a double tap.
     */
    private static void touch(RecyclerView list, String text, boolean hold) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        View row = row(list, text);
        assertReachable(row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        assertEquals(row, list.findChildViewUnder(x, y));
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a patrol's detail from the list on screen. */
    private static PatrolDetailActivity detail(InspectionActivity home, String number) {
        RecyclerView list = shownList(home);
        touch(list, "巡检编号：" + number, false);
        PatrolDetailActivity detail = open(nextScreen());
        waitFor(() -> shows(detail, "巡检员:"));
        assertTrue(shows(detail.findViewById(R.id.tv_code), number));
        return detail;
    }

    /** Whether the image view shows the drawable as its background. */
    private static boolean badge(View row, int id, int drawable) {
        View v = row.findViewById(id);
        return v.getVisibility() == View.VISIBLE && v.getBackground() != null
                && v.getBackground().getConstantState() == v.getContext().getDrawable(drawable).getConstantState();
    }

    // ---- small actions ----

    private static void clickTextIn(View root, String text) {
        waitFor(() -> find(root, text) != null);
        View v = find(root, text);
        while (!v.hasOnClickListeners() && !v.isClickable()) {
            v = (View) v.getParent();
        }
        tap(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a choice of the two-choice popup the row opens. */
    private static void choose(Activity screen, int rowId, String choice) {
        click(screen, rowId);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickTextIn(popup.getContentView(), choice);
        assertFalse(popup.isShowing());
    }

    /** Answers 是 to the confirmation that asks the question. */
    private static void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    /** Hands the result that the finished screen set back to the screen that started it. */
    private static void back(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo on the device, as the photo picker returns it. */
    private static ArrayList<String> photo(String name) {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".png");
            Files.copy(new File("src/main/res/drawable/qh_image_photo.png").toPath(), file.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return new ArrayList<>(Collections.singletonList(file.getAbsolutePath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes a photo for the screen through its picker button. */
    private static void addPhoto(Activity screen, String name) {
        click(screen, R.id.iv_take_photo);
        Intent picker = nextScreen();
        assertEquals("com.lling.photopicker.PhotoPickerActivity", picker.getComponent().getClassName());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", photo(name)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- creating a patrol ----

    /** Picks users of a unit in the responsible/participant picker the row opens. */
    private static void people(Activity form, int rowId, String unit, String name) {
        click(form, rowId);
        Intent started = nextScreen();
        Activity picker = open(started);
        clickText(picker, unit);
        clickText(picker, name);
        click(picker, R.id.tv_finish);
        back(form, started, picker);
    }

    /**
     * Opens the problem type picker of a problem screen and walks type > theme (> item for quality), handing
     * each step's result back.
     */
    private static void problemType(Activity problem, String type, String theme, String item) {
        click(problem, R.id.rl_question_type);
        Intent typeIntent = nextScreen();
        Activity types = open(typeIntent);
        clickText(types, type);
        Intent themeIntent = nextScreen();
        Activity themes = open(themeIntent);
        clickText(themes, theme);
        if (item != null) {
            Intent itemIntent = nextScreen();
            Activity items = open(itemIntent);
            clickText(items, item);
            back(themes, itemIntent, items);
        }
        waitFor(themes::isFinishing);
        back(types, themeIntent, themes);
        back(problem, typeIntent, types);
    }

    /**
     * Fills the new-patrol form as the user on screen: temporary or planned, responsible 钱进, participant
     * 冯涛, third-party 韩雪 where asked, one safety problem (基坑工程 > 基坑支护, 3 points off) or quality
     * problem (主体结构 > 钢筋工程 > 钢筋锚固长度不足, grade B) with a photo.
     */
    private static Activity fillPatrol(InspectionActivity home, String number, String plan, boolean quality) {
        click(home, R.id.iv_add);
        Activity form = open(nextScreen());
        if (plan == null) {
            choose(form, R.id.rl_inspection_type, "临时");
        } else {
            choose(form, R.id.rl_inspection_type, "计划");
            click(form, R.id.rl_about_plan);
            Intent started = nextScreen();
            Activity plans = open(started);
            touch(((SuperRecyclerView) plans.findViewById(R.id.super_recycler_view)).getRecyclerView(), plan, false);
            back(form, started, plans);
        }
        type(form, R.id.et_code, number);
        people(form, R.id.rl_charge_name, "滨海建工集团有限公司", "钱进");
        people(form, R.id.rl_in_name, "华南工程监理有限公司", "冯涛");
        if (form.findViewById(R.id.rl_third_inspection).getVisibility() == View.VISIBLE) {
            click(form, R.id.rl_third_inspection);
            Intent started = nextScreen();
            Activity thirds = open(started);
            clickText(thirds, "韩雪");
            click(thirds, R.id.tv_finish);
            back(form, started, thirds);
        }
        choose(form, R.id.rl_quality_safe, quality ? "质量" : "安全");
        click(form, R.id.tv_add_question);
        Intent started = nextScreen();
        Activity problem = open(started);
        if (quality) {
            problemType(problem, "主体结构", "钢筋工程", "钢筋锚固长度不足");
            click(problem, R.id.iv_b);
            type(problem, R.id.edt_desc, "B段顶板钢筋锚固长度不足");
        } else {
            problemType(problem, "基坑工程", "基坑支护", null);
            type(problem, R.id.edt_score, "3");
            type(problem, R.id.edt_desc, "基坑南侧支护桩桩间土流失");
        }
        addPhoto(problem, number);
        click(problem, R.id.tv_send);
        back(form, started, problem);
        return form;
    }

    /** Creates a temporary safety patrol through the app and returns the row the server stored. */
    private static JsonObject createPatrol(InspectionActivity home, String number) {
        Activity form = fillPatrol(home, number, null, false);
        click(form, R.id.tv_send);
        waitFor(form::isFinishing);
        return patrol(number);
    }

    private static JsonObject patrol(String number) {
        return server.store().find("patrol_thirds", "patrol_number", number);
    }

    // ---- workflow steps ----

    /** Signs the user's own row of the detail on the signature pad and uploads it. */
    private static void sign(PatrolDetailActivity detail, String name) {
        clickText(detail, name + "(签名)：");
        Intent started = nextScreen();
        Activity pad = open(started);
        View board = pad.findViewById(R.id.tuyaview_base_signature);
        assertReachable(board);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 30, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 20, 0));
        click(pad, R.id.tv_sign);
        back(detail, started, pad);
        click(detail, R.id.tv_sign);
        toast("签名成功");
        waitFor(() -> detail.findViewById(R.id.tv_sign).getVisibility() == View.GONE);
    }

    /** Waits for the signer's row of the detail to show the signature image loaded from the server. */
    private static void signatureShown(PatrolDetailActivity detail, String name) {
        int placeholder = R.drawable.qh_image_photo;
        waitFor(() -> {
            TextView label = find(detail.getWindow().getDecorView(), name + "(签名)：");
            ImageView image = label == null ? null : ((View) label.getParent()).findViewById(R.id.image_view);
            return image != null && image.getDrawable() != null
                    && image.getDrawable().getConstantState() != detail.getDrawable(placeholder).getConstantState();
        });
    }

    /** As the responsible person: ticks the rectification notice and replies with a photo. */
    private static void reply(PatrolDetailActivity detail, String text) {
        click(detail, R.id.ll_select);
        click(detail, R.id.tv_cancel_reply);
        Intent started = nextScreen();
        Activity reply = open(started);
        type(reply, R.id.edt_desc, text);
        addPhoto(reply, "reply");
        click(reply, R.id.tv_reply);
        waitFor(reply::isFinishing);
        back(detail, started, reply);
        waitFor(() -> shows(detail, text));
    }

    /** A patrol of 韩雪's that 钱进 has signed and answered (status 2); returns his detail screen. */
    private PatrolDetailActivity repliedPatrol(String number) {
        createPatrol(patrols(CONSULTANT), number);
        PatrolDetailActivity detail = detail(patrols(MANAGER), number);
        sign(detail, "钱进");
        waitFor(() -> shows(detail, "待整改"));
        reply(detail, "已补挂钢筋网并喷射混凝土");
        return detail;
    }

    // ---- jobs ----

    /** The project's patrols by role page and status tab, with status and overdue badges. */
    @Test
    public void browsesPatrolsByRoleAndStatus() {
        InspectionActivity home = patrols(USER);
        RecyclerView all = shownList(home);
        for (String n : new String[]{"001", "002", "003", "004", "005"}) {
            row(all, "巡检编号：XJ-2026-" + n);
        }
        View late = row(all, "XJ-2026-002");
        assertTrue(badge(late, R.id.iv_status, R.drawable.qh_patrol_change));
        assertEquals(View.VISIBLE, late.findViewById(R.id.iv_delay).getVisibility());
        assertTrue(shows(late, "整改期限：2026年12月11日"));
        assertTrue(shows(late, "责任人：钱进"));
        assertNull("another project's patrol", scrollTo(all, "XJ-2026-006"));

        tab(home, "已驳回");
        RecyclerView rejected = shownList(home);
        assertTrue(badge(row(rejected, "XJ-2026-005"), R.id.iv_status, R.drawable.qh_patrol_reject_blue));
        assertNull(scrollTo(rejected, "XJ-2026-004"));

        // 钱进 (a construction unit) finds the patrols he is responsible for on his 我负责 page, and cannot create
        InspectionActivity his = patrols(MANAGER);
        assertEquals(View.GONE, his.findViewById(R.id.iv_add).getVisibility());
        assertEquals("我负责", ((TextView) his.findViewById(R.id.btn_launch)).getText().toString());
        click(his, R.id.btn_launch);
        assertTrue(badge(row(shownList(his), "XJ-2026-004"), R.id.iv_status, R.drawable.qh_patrol_reply));
        click(his, R.id.btn_take_part);
        assertEquals(2, ((ViewPager) his.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** A patrol of mine that nobody has handled yet is deleted with a long press. */
    @Test
    public void deletesOwnUnprocessedPatrol() {
        InspectionActivity home = patrols(USER);
        createPatrol(home, "XJ-T-DELETE");
        backHome();
        RecyclerView list = shownList(home);
        touch(list, "XJ-T-DELETE", true);
        confirm("是否删除?");
        toast("删除成功");
        waitFor(() -> scrollTo(list, "XJ-T-DELETE") == null);
        assertNull(patrol("XJ-T-DELETE"));
    }

    /** A planned quality patrol with people, third-party inspector and a problem with a photo. */
    @Test
    public void createsPatrolWithProblemAndPhoto() {
        InspectionActivity home = patrols(USER);
        Activity form = fillPatrol(home, "XJ-T-PLANNED", "管廊主体结构月度巡检", true);
        assertTrue(shows(form, "管廊主体结构月度巡检"));
        assertTrue(shows(form, "[质量]主体结构 > 钢筋工程"));
        click(form, R.id.iv_project_major);
        click(form, R.id.ll_stop);
        choose(form, R.id.rl_range, "涉及方可见");
        // a deadline turned on the wheel and then cancelled is not sent
        click(form, R.id.rl_change_time);
        turnAndTap(R.id.tv_cancle, LocalDate.now().getYear() + 1);
        click(form, R.id.tv_send);
        toast("添加成功");
        assertTrue(form.isFinishing());

        JsonObject p = patrol("XJ-T-PLANNED");
        assertEquals("5", p.get("type").getAsString());
        assertEquals("1", p.get("patrol_plan_id").getAsString());
        assertEquals("1", p.get("patrol_kind").getAsString());
        assertEquals("[701]", p.get("manager_ids").toString());
        assertEquals("[702]", p.get("participant_ids").toString());
        assertEquals("[703]", p.get("third_ids").toString());
        assertEquals(5 * 24 * 3600, p.get("deadline").getAsLong() - p.get("arise_time").getAsLong());
        assertEquals("1", p.get("majordomo_at").getAsString());
        assertEquals("0", p.get("manager_at").getAsString());
        assertEquals("1", p.get("is_now").getAsString());
        assertEquals("2", p.get("is_public").getAsString());
        JsonObject problem = server.store().find("patrol_third_problems", "patrol_third_id", p.get("patrol_third_id").getAsString());
        assertEquals("5", problem.get("patrol_third_item_id").getAsString());
        assertEquals("B", problem.get("grade").getAsString());
        assertEquals("B段顶板钢筋锚固长度不足", problem.get("problem_content").getAsString());
        assertEquals(1, server.store().findAll("patrol_third_problem_mimes", "patrol_third_problem_id",
                problem.get("patrol_third_problem_id").getAsString()).size());

        backHome();
        assertTrue(badge(row(shownList(home), "XJ-T-PLANNED"), R.id.iv_status, R.drawable.qh_patrol_deal));
        PatrolDetailActivity detail = detail(home, "XJ-T-PLANNED");
        for (String text : new String[]{"计划", "管廊主体结构月度巡检", "质量", "涉及方可见", "韩雪", "[质量]主体结构 > 钢筋工程"}) {
            assertTrue(text, shows(detail, text));
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_stop).getVisibility());

        // 涉及方可见: a consultant of the project who takes no part does not see it
        RecyclerView others = shownList(patrols("13800000704"));
        row(others, "XJ-2026-001");
        assertNull(scrollTo(others, "XJ-T-PLANNED"));
    }

    /** A rejected patrol's detail, its rejection history and its record sheet. */
    @Test
    public void viewsPatrolHistoryAndRecordSheet() {
        PatrolDetailActivity detail = detail(patrols(USER), "XJ-2026-005");
        for (String text : new String[]{"巡检员:张伟", "临时", "钱进", "冯涛", "安全", "公开", "已驳回",
                "已对配电箱加装漏电保护器", "驳回原因(问题1个)：", "开关箱仍未接保护零线", "[安全]施工用电 > 【中】 > 配电箱与开关箱"}) {
            assertTrue(text, shows(detail, text));
        }

        click(detail, R.id.iv_history);
        Activity history = open(nextScreen());
        waitFor(() -> shows(history, "开关箱仍未接保护零线"));
        assertTrue(shows(history, "已对配电箱加装漏电保护器"));

        click(detail, R.id.iv_html);
        Intent sheet = nextScreen();
        assertEquals("com.fendevel.css.ui.inform.FilePrePrintfViewActivity", sheet.getComponent().getClassName());
        assertEquals("巡检记录单", sheet.getStringExtra("title"));
        String html = new String(server.file(sheet.getStringExtra("url")), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html.contains("XJ-2026-005") && html.contains("开关箱仍未接保护零线"));
        open(sheet);
    }

    /**
     * The responsible person and the third-party inspector each sign a new patrol on the signature pad;
     * once both have, it waits for rectification.
     */
    @Test
    public void responsibleAndThirdPartySign() {
        createPatrol(patrols(USER), "XJ-T-SIGN");
        PatrolDetailActivity his = detail(patrols(MANAGER), "XJ-T-SIGN");
        sign(his, "钱进");
        signatureShown(his, "钱进");
        assertTrue("the third party has yet to sign", shows(his, "未处理"));

        PatrolDetailActivity hers = detail(patrols(CONSULTANT), "XJ-T-SIGN");
        sign(hers, "韩雪");
        waitFor(() -> shows(hers, "待整改"));
        signatureShown(hers, "钱进");
        signatureShown(hers, "韩雪");

        JsonObject p = patrol("XJ-T-SIGN");
        assertEquals("1", p.get("status").getAsString());
        for (JsonObject signed : server.store().findAll("patrol_third_signs", "patrol_third_id", p.get("patrol_third_id").getAsString())) {
            assertEquals("701".equals(signed.get("user_id").getAsString()) ? "1" : "3", signed.get("role").getAsString());
            assertNotNull(server.file(signed.get("sign").getAsString()));
        }
        assertEquals(2, server.store().findAll("patrol_third_signs", "patrol_third_id", p.get("patrol_third_id").getAsString()).size());
    }

    /** The responsible person ticks the notice and replies with a photo; the reply shows on the patrol. */
    @Test
    public void responsiblePersonReplies() {
        PatrolDetailActivity detail = repliedPatrol("XJ-T-REPLY");
        assertTrue(shows(detail, "已回复"));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_photo_list)).getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_cancel_reply).getVisibility());
        JsonObject p = patrol("XJ-T-REPLY");
        assertEquals("2", p.get("status").getAsString());
        assertEquals("已补挂钢筋网并喷射混凝土", p.get("reply_content").getAsString());
        assertEquals(1, server.store().findAll("patrol_third_reply_mimes", "patrol_third_id", p.get("patrol_third_id").getAsString()).size());
    }

    /** The creator rejects the reply with a reason and the count of unfinished problems. */
    @Test
    public void creatorRejectsReply() {
        repliedPatrol("XJ-T-REJECT");
        PatrolDetailActivity detail = detail(patrols(CONSULTANT), "XJ-T-REJECT");
        click(detail, R.id.tv_reject);
        Intent started = nextScreen();
        Activity reject = open(started);
        assertTrue(shows(reject, "个(总数1个)"));
        type(reject, R.id.edt_reason, "桩间土仍有流失");
        type(reject, R.id.edt_score, "10000000000");
        click(reject, R.id.tv_reject);
        assertEquals("请输入正确个数！", lastToast());
        type(reject, R.id.edt_score, "1");
        click(reject, R.id.tv_reject);
        confirm("是否驳回?");
        toast("驳回成功");
        back(detail, started, reject);
        waitFor(() -> shows(detail, "已驳回"));
        assertTrue(shows(detail, "驳回原因(问题1个)："));
        assertTrue(shows(detail, "桩间土仍有流失"));
        assertEquals("3", patrol("XJ-T-REJECT").get("status").getAsString());
    }

    /** The creator closes a replied patrol. */
    @Test
    public void creatorClosesRepliedPatrol() {
        repliedPatrol("XJ-T-CLOSE");
        PatrolDetailActivity detail = detail(patrols(CONSULTANT), "XJ-T-CLOSE");
        click(detail, R.id.tv_cancel);
        confirm("是否销项?");
        toast("销项成功");
        assertTrue(detail.isFinishing());
        assertEquals("4", patrol("XJ-T-CLOSE").get("status").getAsString());
        backHome();
        RecyclerView list = shownList(home.get());
        waitFor(() -> badge(row(list, "XJ-T-CLOSE"), R.id.iv_status, R.drawable.qh_patrol_cancel));
    }

    /** The creator corrects a problem of an unprocessed patrol: another theme, score, text and a photo. */
    @Test
    public void creatorCorrectsProblem() {
        InspectionActivity home = patrols(USER);
        createPatrol(home, "XJ-T-EDIT");
        backHome();
        PatrolDetailActivity detail = detail(home, "XJ-T-EDIT");
        clickText(detail, "问题1");
        Intent started = nextScreen();
        Activity problem = open(started);
        assertTrue(shows(problem, "基坑南侧支护桩桩间土流失"));
        problemType(problem, "施工用电", "外电防护", null);
        assertTrue(shows(problem, "分(满分5分)"));
        type(problem, R.id.edt_score, "4");
        type(problem, R.id.edt_desc, "塔吊附近外电线路未设防护");
        addPhoto(problem, "fix");
        click(problem, R.id.tv_revise);
        toast("修改成功");
        back(detail, started, problem);
        waitFor(() -> shows(detail, "外电防护"));

        JsonObject q = server.store().find("patrol_third_problems", "patrol_third_id", patrol("XJ-T-EDIT").get("patrol_third_id").getAsString());
        assertEquals("7", q.get("patrol_third_theme_id").getAsString());
        assertEquals("4", q.get("score").getAsString());
        assertEquals("塔吊附近外电线路未设防护", q.get("problem_content").getAsString());
        assertEquals(2, server.store().findAll("patrol_third_problem_mimes", "patrol_third_problem_id",
                q.get("patrol_third_problem_id").getAsString()).size());
    }

    /**
     * The creator adds the same photo twice (another between) to a problem and removes one copy with a long press:
     * no viewer opens over the question, and the copy still shown is sent with the correction.
     */
    @Test
    public void removingOneCopyOfAPhotoKeepsTheOther() {
        InspectionActivity home = patrols(USER);
        createPatrol(home, "XJ-T-DUP");
        backHome();
        PatrolDetailActivity detail = detail(home, "XJ-T-DUP");
        clickText(detail, "问题1");
        Intent started = nextScreen();
        Activity problem = open(started);
        assertTrue(shows(problem, "基坑南侧支护桩桩间土流失"));
        ViewGroup photos = problem.findViewById(R.id.ll_photo_list);
        assertEquals(1, photos.getChildCount());
        addPhoto(problem, "same");
        addPhoto(problem, "other");
        addPhoto(problem, "same");

        hold(photos.getChildAt(1));
        assertNull("no viewer over the question", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        confirm("是否删除?");
        assertEquals(3, photos.getChildCount());
        click(problem, R.id.tv_revise);
        toast("修改成功");

        JsonObject q = server.store().find("patrol_third_problems", "patrol_third_id", patrol("XJ-T-DUP").get("patrol_third_id").getAsString());
        assertEquals(3, server.store().findAll("patrol_third_problem_mimes", "patrol_third_problem_id",
                q.get("patrol_third_problem_id").getAsString()).size());
    }

    // ---- guards ----

    /** The new-patrol form and its problem editor refuse what is missing or wrong, and send nothing. */
    @Test
    public void newPatrolFormRefusesIncompleteInput() {
        InspectionActivity home = patrols(USER);
        click(home, R.id.iv_add);
        Activity form = open(nextScreen());
        click(form, R.id.tv_send);
        assertEquals("巡检类型不能为空！", lastToast());
        click(form, R.id.tv_add_question);
        assertEquals("请选择分配类型！", lastToast());

        choose(form, R.id.rl_inspection_type, "临时");
        type(form, R.id.et_code, "XJ-T-BAD");
        people(form, R.id.rl_charge_name, "滨海建工集团有限公司", "钱进");
        people(form, R.id.rl_in_name, "华南工程监理有限公司", "冯涛");
        click(form, R.id.tv_send);
        assertEquals("第三方巡检人员不能为空！", lastToast());
        click(form, R.id.rl_third_inspection);
        Intent thirdIntent = nextScreen();
        Activity thirds = open(thirdIntent);
        clickText(thirds, "韩雪");
        click(thirds, R.id.tv_finish);
        back(form, thirdIntent, thirds);
        choose(form, R.id.rl_quality_safe, "安全");
        click(form, R.id.tv_send);
        assertEquals("请至少添加一个问题！", lastToast());

        click(form, R.id.tv_add_question);
        Intent started = nextScreen();
        Activity problem = open(started);
        problemType(problem, "基坑工程", "基坑支护", null);
        type(problem, R.id.edt_score, "11");
        type(problem, R.id.edt_desc, "基坑南侧支护桩桩间土流失");
        click(problem, R.id.tv_send);
        assertEquals("分数不能超过满分！", lastToast());
        type(problem, R.id.edt_score, "2");
        click(problem, R.id.tv_send);
        back(form, started, problem);
        assertTrue(shows(form, "[安全]基坑工程> [高] > 基坑支护"));

        // the problem row opens the editor on what was entered; what is changed there replaces it
        clickText(form, "问题1");
        Intent editIntent = nextScreen();
        Activity edit = open(editIntent);
        assertTrue(shows(edit, "编辑巡检问题"));
        assertEquals("2", ((TextView) edit.findViewById(R.id.edt_score)).getText().toString());
        problemType(edit, "施工用电", "外电防护", null);
        type(edit, R.id.edt_score, "6");
        click(edit, R.id.tv_send);
        assertEquals("分数不能超过满分！", lastToast());
        type(edit, R.id.edt_score, "5");
        click(edit, R.id.tv_send);
        back(form, editIntent, edit);
        assertTrue(shows(form, "[安全]施工用电 > [低] > 外电防护"));
        assertFalse(shows(form, "基坑支护"));
        assertFalse(shows(form, "问题2"));

        // changing the kind drops the other kind's problems
        choose(form, R.id.rl_quality_safe, "质量");
        assertFalse(shows(form, "外电防护"));
        click(form, R.id.tv_send);
        assertEquals("请至少添加一个问题！", lastToast());
        assertNull(patrol("XJ-T-BAD"));
    }

    /** The creator: no delete once handled, no reply, score within the full mark, a sound rejection. */
    @Test
    public void creatorIsHeldToTheRules() {
        InspectionActivity home = patrols(USER);
        RecyclerView list = shownList(home);
        touch(list, "XJ-2026-002", true);
        assertNull("no delete once handled", ShadowAlertDialog.getLatestAlertDialog());


        PatrolDetailActivity waiting = detail(home, "XJ-2026-002");
        assertEquals(View.GONE, waiting.findViewById(R.id.tv_cancel_reply).getVisibility());
        clickText(waiting, "问题1");
        Activity problem = open(nextScreen());
        type(problem, R.id.edt_score, "11");
        click(problem, R.id.tv_revise);
        assertEquals("分数不能超过满分！", lastToast());

        PatrolDetailActivity replied = detail(home, "XJ-2026-003");
        assertEquals(View.VISIBLE, replied.findViewById(R.id.ll_bottom).getVisibility());
        click(replied, R.id.tv_reject);
        Activity reject = open(nextScreen());
        click(reject, R.id.tv_reject);
        assertEquals("驳回理由不能为空！", lastToast());
        type(reject, R.id.edt_reason, "防护栏杆仍未加高");
        type(reject, R.id.edt_score, "2");
        click(reject, R.id.tv_reject);
        assertEquals("请输入正确个数！", lastToast());
        assertNull("nothing to confirm", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("2", patrol("XJ-2026-003").get("status").getAsString());
    }

    /** The responsible person: ticks the notice before replying, writes a reply, signs before sending, edits nobody's problem. */
    @Test
    public void responsiblePersonIsHeldToTheRules() {
        InspectionActivity home = patrols(MANAGER);
        touch(shownList(home), "XJ-2026-001", true);
        assertNull("only its creator deletes a patrol", ShadowAlertDialog.getLatestAlertDialog());
        PatrolDetailActivity replied = detail(home, "XJ-2026-003");
        assertEquals(View.GONE, replied.findViewById(R.id.ll_bottom).getVisibility());

        PatrolDetailActivity waiting = detail(home, "XJ-2026-002");
        click(waiting, R.id.tv_cancel_reply);
        assertEquals("请勾选整改须知！", lastToast());
        click(waiting, R.id.ll_stop);
        assertTrue(shows(open(nextScreen()), "整改"));
        click(waiting, R.id.ll_select);
        click(waiting, R.id.tv_cancel_reply);
        Activity reply = open(nextScreen());
        click(reply, R.id.tv_reply);
        assertEquals("回复不能为空！", lastToast());

        PatrolDetailActivity rejected = detail(home, "XJ-2026-005");
        assertEquals("回 复", ((TextView) rejected.findViewById(R.id.tv_cancel_reply)).getText().toString());
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.tv_cancel_reply).getVisibility());

        PatrolDetailActivity fresh = detail(home, "XJ-2026-001");
        click(fresh, R.id.tv_sign);
        assertEquals("请签名！", lastToast());
        clickText(fresh, "钱进(签名)：");
        Activity pad = open(nextScreen());
        click(pad, R.id.tv_sign);
        assertEquals("当前没有签名内容", lastToast());
        assertFalse(pad.isFinishing());
        clickText(fresh, "问题1");
        Activity problem = open(nextScreen());
        assertEquals(View.GONE, problem.findViewById(R.id.tv_revise).getVisibility());
        assertEquals("0", patrol("XJ-2026-001").get("status").getAsString());
    }

    /** Once a patrol is handled its creator may still regrade a quality problem, but no longer rewrite it. */
    @Test
    public void creatorRegradesHandledQualityProblem() {
        PatrolDetailActivity detail = detail(patrols(USER), "XJ-2026-004");
        clickText(detail, "问题1");
        Intent started = nextScreen();
        Activity problem = open(started);
        assertTrue(shows(problem, "[质量]防水工程 > 地下室防水 > 防水卷材搭接宽度不足"));
        assertFalse(problem.findViewById(R.id.edt_desc).isEnabled());
        assertEquals(View.GONE, problem.findViewById(R.id.iv_take_photo).getVisibility());
        click(problem, R.id.iv_d);
        click(problem, R.id.tv_revise);
        toast("修改成功");
        back(detail, started, problem);
        JsonObject q = server.store().find("patrol_third_problems", "patrol_third_problem_id", "4");
        assertEquals("D", q.get("grade").getAsString());
        assertEquals("地下室底板防水卷材搭接宽度不足80mm", q.get("problem_content").getAsString());
    }
}
