package com.fendevel.css.plans;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.ui.constructionlog.CstLogDetailActivity;
import com.google.gson.JsonObject;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inspection logs (hub tile 11) and construction logs (hub tile 6). */
@RunWith(RobolectricTestRunner.class)
public class LogsTest extends AppTestBase {

    private static final String PROJECT = "滨海大道综合管廊工程";
    private static final String PROJECT2 = "海景花园住宅项目";
    /** 刘洋 (监管单位), 杨磊 (监管单位, project 2 only), 孙丽 / 吴斌 / 郑凯 (施工单位 滨海建工) */
    private static final String LIU = "13800000004";
    private static final String YANG = "13800000006";
    private static final String SUN = "13800000801";
    private static final String WU = "13800000502";
    private static final String ZHENG = "13800001101";
    /** 赵敏 (监理单位), 高峰 (施工单位 滨海建工) */
    private static final String ZHAO = "13800000401";
    private static final String GAO = "13800001002";

    private static RecyclerView list(Activity screen) {
        return ((SuperRecyclerView) screen.findViewById(R.id.super_recycler_view)).getRecyclerView();
    }

    /** The row of the list that shows the text, waiting for it. */
    private static View row(RecyclerView list, String text) {
        waitFor(() -> find(list, text) != null);
        return list.findContainingItemView(find(list, text));
    }

    /** Delivers the child screen's result to the screen that started it. */
    private static void returnResult(Activity parent, Intent request, Activity child) {
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String photo() {
        try {
            File f = File.createTempFile("log", ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            return f.getPath();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The 1st of this month, the day every test here writes its log for (each as its own user). */
    private static final LocalDate DAY = LocalDate.now().withDayOfMonth(1);

    private static String dayText(LocalDate d) {
        return d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
    }

    /** The weather the server keeps for the day in the projects' city (深圳市), "" when it has none. */
    private static String weatherOf(LocalDate d) {
        for (JsonObject w : server.store().findAll("weathers", "date", d.format(DateTimeFormatter.BASIC_ISO_DATE))) {
            if ("深圳市".equals(w.get("city_name").getAsString())) {
                return w.get("weather").getAsString() + w.get("wind").getAsString() + w.get("temperature").getAsString();
            }
        }
        return "";
    }

    private static JsonObject log(String table, String content) {
        return server.store().find(table, "log_content", content);
    }

    /** The user's own inspection-log month: hub tile 11, then 写日志 (iv_add). */
    private static Activity myPatrolLogs(String user, String project) {
        clickTile(hubAs(user, project), 11);
        Activity writers = open(nextScreen());
        click(writers, R.id.iv_add);
        return open(nextScreen());
    }

    /** The user's own construction-log month: hub tile 6, then iv_add. */
    private static Activity myWorkLogs(String user, String project) {
        clickTile(hubAs(user, project), 6);
        Activity people = open(nextScreen());
        click(people, R.id.iv_add);
        return open(nextScreen());
    }

    /** In a month of one's own logs, writes the log of DAY (getting the weather first) and comes back. */
    private static void write(Activity month, String content, boolean withPhoto) {
        RecyclerView days = list(month);
        touch(days, row(days, dayText(DAY)), false);
        Intent request = nextScreen();
        Activity detail = open(request);
        // the construction log shows the month and day it sends, zero-padded
        assertTrue(shows(detail, "日志日期：" + (detail instanceof CstLogDetailActivity
                ? DAY.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) : dayText(DAY))));
        if (!(detail instanceof CstLogDetailActivity)) {
            // the construction log fetches the weather by itself when it opens
            click(detail, R.id.tv_get_weather);
        }
        waitFor(() -> detail.findViewById(R.id.tv_get_weather).getVisibility() == View.GONE);
        assertEquals(weatherOf(DAY), ((TextView) detail.findViewById(R.id.tv_weather)).getText().toString());
        click(detail, R.id.tv_yes);
        assertEquals("日志内容不能为空！", lastToast());
        type(detail, R.id.edt_content, content);
        if (withPhoto) {
            addPhoto(detail);
        }
        click(detail, R.id.tv_yes);
        waitFor(() -> "新建成功".equals(lastToast()));
        returnResult(month, request, detail);
    }

    /** Adds a picture the way each log screen offers it (an album popup, or the photo picker). */
    private static void addPhoto(Activity detail) {
        click(detail, R.id.iv_take_photo);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View v = find(popup.getContentView(), "相册");
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            tap(v);
            shadowOf(detail).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo()))));
        } else {
            ArrayList<String> picked = new ArrayList<>();
            picked.add(photo());
            shadowOf(detail).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_photo_list)).getChildCount());
    }

    /** In a month list, opens the log of DAY and returns its screen once loaded with the content. */
    private static Activity openLog(Activity month, String content) {
        RecyclerView days = list(month);
        touch(days, row(days, content), false);
        Activity detail = open(nextScreen());
        waitFor(() -> content.equals(((TextView) detail.findViewById(R.id.edt_content)).getText().toString()));
        assertTrue(shows(detail, "日志日期：" + dayText(DAY)));
        return detail;
    }

    private static String storedWeather() {
        return weatherOf(DAY).isEmpty() ? "暂无天气信息" : weatherOf(DAY);
    }

    /** A supervisor writes the day's inspection log with the weather and a photo. */
    @Test
    public void writesInspectionLog() {
        Activity month = myPatrolLogs(USER, PROJECT);
        write(month, "巡查标准段基坑，支护无异常D11", true);
        row(list(month), "巡查标准段基坑，支护无异常D11");
        JsonObject saved = log("patrol_logs", "巡查标准段基坑，支护无异常D11");
        assertEquals(1, saved.get("user_id").getAsInt());
        assertEquals(1, saved.get("project_group_id").getAsInt());
        assertEquals(DAY.toString(), saved.get("log_dt").getAsString());
        assertEquals(storedWeather(), saved.get("log_weather").getAsString());
        assertEquals(1, saved.getAsJsonArray("files").size());
    }

    /** The supervisor reads back a log of their own, read-only. */
    @Test
    public void readsOwnInspectionLog() {
        Activity month = myPatrolLogs(YANG, PROJECT2);
        write(month, "抽查住宅楼主体钢筋D12", false);
        Activity detail = openLog(month, "抽查住宅楼主体钢筋D12");
        assertEquals(storedWeather(), ((TextView) detail.findViewById(R.id.tv_weather)).getText().toString());
        assertFalse(detail.findViewById(R.id.edt_content).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_yes).getVisibility());
    }

    /** A year turned on the wheel but left by a touch outside the popup is not the year loaded. */
    @Test
    public void yearLeftUnconfirmedIsNotLoaded() {
        Activity month = myPatrolLogs(USER, PROJECT);
        row(list(month), dayText(DAY));
        click(month, R.id.tv_year);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        turn(popup.getContentView().findViewById(R.id.journal_time), 0);
        // a touch outside closes the popup
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(DAY.getYear()), ((TextView) month.findViewById(R.id.tv_year)).getText().toString());
        click(month, R.id.bt_look_journal);
        waitFor(() -> month.findViewById(R.id.super_recycler_view).getVisibility() == View.VISIBLE);
        row(list(month), dayText(DAY));
    }

    /** Others' inspection logs, by person, then one log. */
    @Test
    public void readsOthersInspectionLogs() {
        write(myPatrolLogs(LIU, PROJECT), "检查塔吊附着装置D13", false);

        clickTile(hubAs(USER, PROJECT), 11);
        Activity writers = open(nextScreen());
        clickText(writers, "刘洋");
        Activity month = open(nextScreen());
        assertTrue(shows(month, "刘洋巡检日志"));
        Activity detail = openLog(month, "检查塔吊附着装置D13");
        assertEquals(storedWeather(), ((TextView) detail.findViewById(R.id.tv_weather)).getText().toString());
    }

    /** A contractor writes the day's construction log with the weather and a photo. */
    @Test
    public void writesConstructionLog() {
        Activity month = myWorkLogs(SUN, PROJECT);
        write(month, "K1+300 段钢支撑安装完成D14", true);
        row(list(month), "K1+300 段钢支撑安装完成D14");
        JsonObject saved = log("user_logs", "K1+300 段钢支撑安装完成D14");
        assertEquals(801, saved.get("user_id").getAsInt());
        assertEquals(DAY.toString(), saved.get("log_dt").getAsString());
        assertEquals(storedWeather(), saved.get("log_weather").getAsString());
        assertEquals(1, saved.getAsJsonArray("files").size());
    }

    /** The contractor reads back a construction log of their own. */
    @Test
    public void readsOwnConstructionLog() {
        Activity month = myWorkLogs(WU, PROJECT2);
        write(month, "住宅楼三层顶板浇筑D15", false);
        Activity detail = openLog(month, "住宅楼三层顶板浇筑D15");
        assertEquals(storedWeather(), ((TextView) detail.findViewById(R.id.tv_weather)).getText().toString());
        assertFalse(detail.findViewById(R.id.edt_content).isEnabled());
    }

    /** A supervisor picks a unit and reads one of its people's construction logs. */
    @Test
    public void readsUnitsConstructionLogs() {
        write(myWorkLogs(ZHENG, PROJECT), "管廊侧墙模板安装D16", false);

        clickTile(hubAs(USER, PROJECT), 6);
        Intent peopleIntent = nextScreen();
        Activity people = open(peopleIntent);
        waitFor(() -> shows(people, "滨海建工集团有限公司"));
        click(people, R.id.rl_select);
        Intent unitsIntent = nextScreen();
        Activity units = open(unitsIntent);
        clickText(units, "滨海建工集团有限公司");
        returnResult(people, unitsIntent, units);
        clickText(people, "郑凯");
        Activity month = open(nextScreen());
        Activity detail = openLog(month, "管廊侧墙模板安装D16");
        assertEquals(storedWeather(), ((TextView) detail.findViewById(R.id.tv_weather)).getText().toString());
    }

    /**
     * Only supervision (18) writes inspection logs and only contractors (2/4/21) write construction
     * logs, the others pick a unit to read; a contractor's list of colleagues leaves the contractor out.
     */
    @Test
    public void writingIsOfferedByUnitType() {
        ManagementActivity hub = hubAs(ZHAO, PROJECT);
        clickTile(hub, 11);
        Activity writers = open(nextScreen());
        waitFor(() -> shows(writers, "陈静"));
        assertEquals(View.GONE, writers.findViewById(R.id.iv_add).getVisibility());
        clickTile(hub, 6);
        Activity units = open(nextScreen());
        waitFor(() -> shows(units, "滨海建工集团有限公司") && shows(units, "高峰"));
        assertEquals(View.GONE, units.findViewById(R.id.iv_add).getVisibility());
        assertEquals(View.VISIBLE, units.findViewById(R.id.rl_select).getVisibility());

        clickTile(hubAs(GAO, PROJECT), 6);
        Activity colleagues = open(nextScreen());
        waitFor(() -> shows(colleagues, "钱进"));
        assertFalse(shows(colleagues, "高峰"));
        assertEquals(View.VISIBLE, colleagues.findViewById(R.id.iv_add).getVisibility());
        assertEquals(View.GONE, colleagues.findViewById(R.id.rl_select).getVisibility());
    }
}
