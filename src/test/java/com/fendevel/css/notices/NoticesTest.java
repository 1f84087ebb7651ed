/*
 * Signs in as different project users, opens the coordination, hand-clap, notice and announcement
 * screens from the hub or the home menu, fills their forms, and checks both what the screens show
 * and what the stub server's store keeps. Screens are reached through nextScreen and open. A child
 * screen started for a result hands it back through giveBack, since Robolectric records the
 * request but the test must deliver the result. sign and picture prepare the signature and photo
 * that the forms demand. Lists that live in ViewPager fragments are read through page, so rowText
 * and pageShows see only the tab on show. Refusal tests compare store counts before and after, to
 * show that a refused form stores nothing.
 */
package com.fendevel.css.notices;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.base.project.ManagementActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static com.fendevel.stubserver.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coordination items, hand-clap reports, notices and announcements, each reached from the program's start.
 * A tall screen keeps the rows checked in view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NoticesTest extends AppTestBase {

    /**
     * The project whose hub most tests open, as the default user or as one of the users below.
     */
    private static final String PROJECT = "滨海大道综合管廊工程";
    /** 马林, minister (user type 191) of the construction management unit (unit type 19). */
    private static final String MINISTER = "13800001001";
    /** 高峰, project manager of the builder (unit 3, unit type 2). */
    private static final String BUILDER = "13800001002";
    /** 林涛, engineer of the supervising company (unit 2, unit type 17). */
    private static final String SUPERVISOR = "13800001003";
    /**
     * Positions given to clickTile to reach the coordination and hand-clap tiles.
     */
    private static final int TILE_COORDINATION = 10;
    private static final int TILE_HAND_CLAP = 12;

    // ---------------- coordination items ----------------

    /** The coordination tile lists the project's items; the tabs split them by status. */
    @Test
    public void coordinationListSplitsItemsByStatus() {
        ManagementActivity hub = hub(PROJECT);
        clickTile(hub, TILE_COORDINATION);
        FragmentActivity list = open(nextScreen());
        waitFor(() -> pageShows(list, "管廊B段渗水处理协调"));
        // rowText climbs from the title to the view that holds the status id, so the status read
        // belongs to this item's row and not to another one.
        assertEquals("待处理", rowText(page(list), "管廊B段渗水处理协调", R.id.tv_status));
        // an item between two other units is not listed
        assertFalse(pageShows(list, "夜间施工时间调整协调"));

        // Switching tabs replaces the page, and pageShows reads only the current pager fragment,
        // so each tab needs its own wait.
        click(list, R.id.btn_wait_handle);
        waitFor(() -> pageShows(list, "管廊B段渗水处理协调"));
        click(list, R.id.btn_reply);
        // The replied tab may show either an empty message or replied items; waiting for either
        // keeps the check independent of which one it shows, before the pending item is checked to
        // be absent.
        waitFor(() -> pageShows(list, "暂无数据") || pageShows(list, "已回复"));
        assertFalse(pageShows(list, "管廊B段渗水处理协调"));
    }

    /** A new item goes to the company picked from the supervising companies, and lists at once. */
    @Test
    public void raisedCoordinationItemIsStoredAndListed() {
        clickTile(hub(PROJECT), TILE_COORDINATION);
        // The controller is kept so the list can be paused and resumed later, which reloads it.
        ActivityController<FragmentActivity> list = start(nextScreen());
        click(list.get(), R.id.iv_add);
        Activity add = open(nextScreen());
        type(add, R.id.edt_desc, "基坑监测点补设协调");
        type(add, R.id.edt_content, "请督促施工单位在基坑北侧补设两处水平位移监测点。");
        click(add, R.id.tv_add_company);
        // The company picker is started for a result; its intent is kept so giveBack can return
        // the picked company to the form.
        Intent pick = nextScreen();
        Activity companies = open(pick);
        clickText(companies, "华南工程监理有限公司");
        giveBack(add, pick, companies);
        assertTrue(shows(add, "华南工程监理有限公司"));

        click(add, R.id.tv_send);
        // The form finishes only once sending has gone through, so this wait covers the server
        // round trip.
        waitFor(add::isFinishing);
        assertEquals("新建成功", lastToast());
        // The stored row ties the form to the project and unit ids; a new item is stored with
        // status 0.
        JsonObject item = server.store().find("coordinations", "title", "基坑监测点补设协调");
        assertEquals("请督促施工单位在基坑北侧补设两处水平位移监测点。", str(item, "content"));
        assertEquals("1", str(item, "project_group_id"));
        assertEquals("1", str(item, "from_unit_id"));
        assertEquals("2", str(item, "to_unit_id"));
        assertEquals("0", str(item, "status"));

        // Pausing and resuming makes the list load again, so the new item shows without reopening
        // the screen.
        list.pause().resume();
        waitFor(() -> pageShows(list.get(), "基坑监测点补设协调"));
    }

    /** The sender reads an answered item with its reply. */
    @Test
    public void answeredCoordinationItemShowsItsReply() {
        // hubAs signs in as the given user before the hub opens, so the list is seen from that
        // user's side.
        clickTile(hubAs(MINISTER, PROJECT), TILE_COORDINATION);
        FragmentActivity list = open(nextScreen());
        click(list, R.id.btn_reply);
        waitFor(() -> pageShows(list, "夜间施工时间调整协调"));
        assertEquals("已回复", rowText(page(list), "夜间施工时间调整协调", R.id.tv_status));
        tapRow(page(list), "夜间施工时间调整协调");

        Activity detail = open(nextScreen());
        waitFor(() -> shows(detail, "林涛 回复内容"));
        assertTrue(shows(detail, "发送给：华南工程监理有限公司"));
        assertTrue(shows(detail, "周边居民反映夜间噪音"));
        assertTrue(shows(detail, "已要求施工单位22点后停止高噪音作业"));
    }

    /** The supervising company answers an item sent to it, from its pending list. */
    @Test
    public void supervisorRepliesToPendingCoordinationItem() {
        clickTile(hubAs(SUPERVISOR, PROJECT), TILE_COORDINATION);
        Activity waiting = open(nextScreen());
        // For this user the tile opens an intermediate screen, and rl_coordinate leads on to the
        // items that wait for an answer.
        click(waiting, R.id.rl_coordinate);
        Activity pending = open(nextScreen());
        tapRow(pending.getWindow().getDecorView(), "塔吊基础验收资料补充协调");
        Activity detail = open(nextScreen());
        waitFor(() -> shows(detail, "3号塔吊基础验收缺少混凝土试块报告"));
        assertTrue(shows(detail, "示范区建设工程安全监督站"));

        // btn_through opens the reply form for a result; the intent is kept for giveBack.
        click(detail, R.id.btn_through);
        Intent answer = nextScreen();
        Activity reply = open(answer);
        type(reply, R.id.edt_desc, "已督促施工单位补齐试块报告，本周内报站。");
        click(reply, R.id.tv_send);
        waitFor(reply::isFinishing);
        assertEquals("回复成功", lastToast());
        // Once the reply result is delivered, the detail screen closes itself.
        giveBack(detail, answer, reply);
        assertTrue(detail.isFinishing());

        // Answering moves status from 0 to 1 and stores the replying user's id and text with the
        // item.
        JsonObject item = server.store().find("coordinations", "coordination_id", 1003);
        assertEquals("1", str(item, "status"));
        assertEquals("1003", str(item, "reply_user"));
        assertEquals("已督促施工单位补齐试块报告，本周内报站。", str(item, "reply_content"));
    }

    /** The forms refuse an item without content or company, and a reply without text; nothing is stored. */
    @Test
    public void coordinationFormsRefuseMissingFields() {
        // Counted first, so the end of the test can show that no item was added.
        int before = server.store().all("coordinations").size();
        clickTile(hub(PROJECT), TILE_COORDINATION);
        Activity list = open(nextScreen());
        click(list, R.id.iv_add);
        Activity add = open(nextScreen());
        type(add, R.id.edt_desc, "缺内容的协调");
        click(add, R.id.tv_send);
        // Content is checked before the company, and each refusal keeps the form open.
        assertEquals("内容不能为空！", lastToast());
        type(add, R.id.edt_content, "没有选发送公司");
        click(add, R.id.tv_send);
        assertEquals("发送公司不能为空！", lastToast());
        assertFalse(add.isFinishing());

        clickTile(hubAs(SUPERVISOR, PROJECT), TILE_COORDINATION);
        Activity waiting = open(nextScreen());
        click(waiting, R.id.rl_coordinate);
        Activity pending = open(nextScreen());
        tapRow(pending.getWindow().getDecorView(), "管廊B段渗水处理协调");
        Activity detail = open(nextScreen());
        click(detail, R.id.btn_through);
        Activity reply = open(nextScreen());
        // A reply of spaces alone counts as empty.
        type(reply, R.id.edt_desc, "   ");
        click(reply, R.id.tv_send);
        assertEquals("回复内容不能为空！", lastToast());

        assertEquals(before, server.store().all("coordinations").size());
        // An item whose reply was refused keeps status 0.
        assertEquals("0", str(server.store().find("coordinations", "coordination_id", 1001), "status"));
    }

    // ---------------- hand-clap reports ----------------

    /** The minister adopts a report with an amount; the list shows it adopted. */
    @Test
    public void ministerAdoptsHandClapWithAmount() {
        clickTile(hubAs(MINISTER, PROJECT), TILE_HAND_CLAP);
        Activity list = open(nextScreen());
        waitFor(() -> shows(list, "3号楼脚手架连墙件缺失"));
        // A report nobody has decided yet shows as not handled.
        assertEquals("未处理", rowText(list.getWindow().getDecorView(), "3号楼脚手架连墙件缺失", R.id.tv_status));
        tapRow(list.getWindow().getDecorView(), "3号楼脚手架连墙件缺失");
        Intent open = nextScreen();
        Activity detail = open(open);
        // ll_bottom holds the adopt and refuse buttons and only becomes visible once the detail
        // has loaded for a user allowed to decide.
        waitFor(() -> detail.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
        assertTrue(shows(detail, "高峰"));

        type(detail, R.id.edt_money, "15");
        click(detail, R.id.btn_use);
        waitFor(() -> "提交成功".equals(lastToast()));
        // After submitting, the button bar hides and the amount field is locked, so a report is
        // decided only once on screen.
        waitFor(() -> detail.findViewById(R.id.ll_bottom).getVisibility() == View.GONE);
        assertFalse(detail.findViewById(R.id.edt_money).isEnabled());
        JsonObject report = server.store().find("inc_shoots", "inc_shoot_id", 1001);
        // Adoption stores status 1, the typed amount as given, and the deciding user's id.
        assertEquals("1", str(report, "status"));
        assertEquals("15", str(report, "sum"));
        assertEquals("1001", str(report, "accept_user"));

        // rl_back finishes the detail; giveBack then lets the list react and reload, which is why
        // the new status is waited for.
        click(detail, R.id.rl_back);
        giveBack(list, open, detail);
        waitFor(() -> "已采用".equals(rowText(list.getWindow().getDecorView(), "3号楼脚手架连墙件缺失", R.id.tv_status)));
    }

    /** Refusing stores no amount; a user who is not a minister sees a pending report without the buttons. */
    @Test
    public void handClapRefusalAndReadOnlyForOthers() {
        clickTile(hubAs(MINISTER, PROJECT), TILE_HAND_CLAP);
        Activity list = open(nextScreen());
        tapRow(list.getWindow().getDecorView(), "基坑东侧临边防护栏杆松动");
        Activity detail = open(nextScreen());
        waitFor(() -> detail.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
        // An amount is typed here too, but refusing stores status 2 with an empty sum, so the
        // amount is dropped on refusal.
        type(detail, R.id.edt_money, "30");
        click(detail, R.id.btn_refuse);
        waitFor(() -> "提交成功".equals(lastToast()));
        JsonObject refused = server.store().find("inc_shoots", "inc_shoot_id", 1002);
        assertEquals("2", str(refused, "status"));
        assertEquals("", str(refused, "sum"));

        // The default user on another project sees a pending report with no buttons and a locked
        // amount, and viewing it leaves the status at 0.
        clickTile(hub("海景花园住宅项目"), TILE_HAND_CLAP);
        Activity others = open(nextScreen());
        tapRow(others.getWindow().getDecorView(), "塔吊作业区未设警戒线");
        Activity readOnly = open(nextScreen());
        waitFor(() -> shows(readOnly, "塔吊作业区未设警戒线"));
        assertEquals(View.GONE, readOnly.findViewById(R.id.ll_bottom).getVisibility());
        assertFalse(readOnly.findViewById(R.id.edt_money).isEnabled());
        assertEquals("0", str(server.store().find("inc_shoots", "inc_shoot_id", 1004), "status"));
    }

    // ---------------- notices ----------------

    /** The notice button lists the notices sent and received in the project, with their states. */
    @Test
    public void noticeListsShowSentAndReceived() {
        click(hub(PROJECT), R.id.rl_inform);
        FragmentActivity list = open(nextScreen());
        // The sent tab is the first page; waiting for both rows makes sure the list has loaded
        // before single rows are read.
        waitFor(() -> pageShows(list, "临时用电线路整改通知") && pageShows(list, "基坑支护整改通知"));
        assertEquals("已销项", rowText(page(list), "临时用电线路整改通知", R.id.tv_state));
        assertEquals("已回复", rowText(page(list), "基坑支护整改通知", R.id.tv_state));
        assertEquals("通知编号：TZ20240520-1003", rowText(page(list), "临时用电线路整改通知", R.id.tv_num));
        // A notice the user received is not on the sent tab.
        assertFalse(pageShows(list, "关于加强高温天气施工安全管理的通知"));

        // The received tab lists the received notice with its importance and not the sent ones.
        click(list, R.id.btn_receive);
        waitFor(() -> pageShows(list, "关于加强高温天气施工安全管理的通知"));
        assertEquals("已接收", rowText(page(list), "关于加强高温天气施工安全管理的通知", R.id.tv_state));
        assertEquals("重要性 ： 高", rowText(page(list), "关于加强高温天气施工安全管理的通知", R.id.tv_important));
        assertFalse(pageShows(list, "临时用电线路整改通知"));
    }

    /** From the home screen's menu, a notice goes to a company picked by unit type, with a signature. */
    @Test
    public void noticeIssuedToCompanyIsStoredAndListed() {
        MainActivity main = home();
        click(main, R.id.rl_manage);
        // The manage button opens a popup, not a screen, so the notice entry is reached through
        // the latest popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.rl_inform));
        ActivityController<FragmentActivity> list = start(nextScreen());
        click(list.get(), R.id.iv_add);
        Intent create = nextScreen();
        Activity form = open(create);
        type(form, R.id.et_inform_title, "关于基坑降水井封堵的通知");
        type(form, R.id.et_inform_content, "降水井停用后请按方案封堵并留存影像资料。");
        // choose matches an icon by its content description, so specialty and level are picked by
        // their labels.
        choose(form, R.id.ll_inform_profess, "水暖");
        choose(form, R.id.ll_inform_level, "低");
        // iv_company switches the receivers to companies, then iv_add_project opens the company
        // picker for a result.
        click(form, R.id.iv_company);
        click(form, R.id.iv_add_project);
        Intent pick = nextScreen();
        Activity companies = open(pick);
        // The picker first filters by unit type and then picks a company; tv_finish returns the
        // choice.
        clickText(companies, "施工单位");
        clickText(companies, "滨海建工集团有限公司");
        click(companies, R.id.tv_finish);
        giveBack(form, pick, companies);
        assertTrue(shows(form, "滨海建工集团有限公司"));
        // iv_sign opens the signature pad for a result, which sign then draws on and returns.
        click(form, R.id.iv_sign);
        sign(form);

        click(form, R.id.tv_finish);
        waitFor(form::isFinishing);
        assertEquals("添加成功", lastToast());
        JsonObject notice = server.store().find("extra_notices", "title", "关于基坑降水井封堵的通知");
        assertEquals("降水井停用后请按方案封堵并留存影像资料。", str(notice, "content"));
        // Specialty, level and receive type are stored as numbers, not as the labels chosen; the
        // receiver ids are kept as a list.
        assertEquals("2", str(notice, "specialty"));
        assertEquals("1", str(notice, "level"));
        assertEquals("2", str(notice, "receive_type"));
        assertEquals("[3]", notice.get("recive_unit_ids").toString());
        assertEquals("1", str(notice, "user_id"));
        // sign1 names the signature image, which must have been uploaded to the server.
        assertNotNull(server.file(str(notice, "sign1")));

        // The form's result goes to the list before it is resumed, so the reload already includes
        // the new notice.
        giveBack(list.get(), create, form);
        list.pause().resume();
        waitFor(() -> pageShows(list.get(), "关于基坑降水井封堵的通知"));
        assertEquals("已发送", rowText(page(list.get()), "关于基坑降水井封堵的通知", R.id.tv_state));
    }

    /** The sender reads an answered notice, opens its print and reply sheets and shares it. */
    @Test
    public void answeredNoticeOpensSheetsAndShares() throws Exception {
        click(hub(PROJECT), R.id.rl_inform);
        FragmentActivity list = open(nextScreen());
        tapRow(list, "基坑支护整改通知");
        Activity detail = open(nextScreen());
        // The state is filled in after loading, so the wait also tells that the detail has loaded.
        waitFor(() -> "已回复".equals(text(detail, R.id.tv_state)));
        assertEquals("销项", text(detail, R.id.tv_finish));
        assertTrue(shows(detail, "我方接到第（TZ20240601-1002）的通知,已按要求完成了（冠梁裂缝检测及封闭处理）工作"));
        assertTrue(shows(detail, "已完成冠梁裂缝检测"));
        assertTrue(shows(detail, "接收方：" + PROJECT));
        JsonObject notice = server.store().find("extra_notices", "extra_notice_id", 1002);

        // The main floating button expands first; the liveness button then opens the print sheet.
        click(detail, R.id.floatingActionButton);
        click(detail, R.id.floatingActionButton_liveness);
        Intent print = nextScreen();
        assertEquals("com.fendevel.css.ui.inform.FilePrePrintfViewActivity", print.getComponent().getClassName());
        // The print screen gets the template path stored with the notice, and sheet reads that
        // file from the server to check its text.
        assertEquals(str(notice, "notice_templete"), print.getStringExtra("url"));
        assertTrue(sheet(print).contains("基坑北侧支护桩冠梁出现裂缝"));
        click(detail, R.id.iv_notice_reply);
        Intent replySheet = nextScreen();
        assertEquals("com.fendevel.css.ui.inform.ReplyNoticeViewActivity", replySheet.getComponent().getClassName());
        assertTrue(sheet(replySheet).contains("已完成冠梁裂缝检测"));

        click(detail, R.id.floatingActionButton_3);
        Activity people = open(nextScreen());
        waitFor(() -> shows(people, "刘洋"));
        // The member's checkbox sits in the same row as the name, so it is found through the
        // name's parent.
        View row = find(people.getWindow().getDecorView(), "刘洋");
        View box = ((View) row.getParent()).findViewById(R.id.cb_isadd);
        tap(box);
        click(people, R.id.tv_next);
        Activity share = open(nextScreen());
        assertTrue(shows(share, "基坑支护整改通知"));
        click(share, R.id.tv_share);
        assertEquals("分享成功", lastToast());
        // The share lands as the last message of that conversation; car_id carries the notice's
        // id.
        EMMessage sent = EMChatManager.getInstance().getConversation("4").getLastMessage();
        assertEquals("1002", sent.getJSONObjectAttribute("car_rtf").getString("car_id"));
        assertEquals("104", sent.getJSONObjectAttribute("car_rtf").getString("car_type"));
    }

    /** A receiving company answers a notice; the notice then shows the reply. */
    @Test
    public void receiverRepliesToNotice() {
        click(hubAs(BUILDER, PROJECT), R.id.rl_inform);
        FragmentActivity list = open(nextScreen());
        click(list, R.id.btn_receive);
        tapRow(list, "关于做好汛期施工安全防范工作的通知");
        Activity detail = open(nextScreen());
        // tv_finish's text depends on who is looking and on the state: for this receiver of an
        // unanswered notice it offers a reply.
        waitFor(() -> "回复".equals(text(detail, R.id.tv_finish)));
        click(detail, R.id.tv_finish);
        Intent answer = nextScreen();
        Activity reply = open(answer);
        // The reply form comes prefilled with the notice number, and the typed work is inserted
        // into that sentence.
        assertTrue(shows(reply, "我方接到第（TZ20240604-1004）的通知,已按要求完成了"));
        type(reply, R.id.edt_reply_work, "基坑及边坡排查、防汛物资储备");
        type(reply, R.id.edt_title, "已完成排查，防汛物资已到场。");
        click(reply, R.id.iv_sign);
        sign(reply);
        click(reply, R.id.btn_bottom);
        waitFor(reply::isFinishing);
        giveBack(detail, answer, reply);

        waitFor(() -> "已回复".equals(text(detail, R.id.tv_state)));
        assertTrue(shows(detail, "已按要求完成了（基坑及边坡排查、防汛物资储备）工作"));
        // Once answered, the receiver's action button is left blank.
        assertEquals("", text(detail, R.id.tv_finish));
        JsonObject notice = server.store().find("extra_notices", "extra_notice_id", 1004);
        // A reply stores status 2, the replying user's id, the text and an uploaded signature.
        assertEquals("2", str(notice, "status"));
        assertEquals("1002", str(notice, "reply_user"));
        assertEquals("已完成排查，防汛物资已到场。", str(notice, "reply_content"));
        assertNotNull(server.file(str(notice, "sign_reply")));
    }

    /** The sender closes out an answered notice. */
    @Test
    public void senderClosesOutAnsweredNotice() {
        click(hub(PROJECT), R.id.rl_inform);
        FragmentActivity list = open(nextScreen());
        tapRow(list, "塔吊基础积水整改通知");
        Activity detail = open(nextScreen());
        // For the sender of an answered notice the same button offers to close it out.
        waitFor(() -> "销项".equals(text(detail, R.id.tv_finish)));
        click(detail, R.id.tv_finish);
        Intent closing = nextScreen();
        Activity close = open(closing);
        assertEquals("通知销项", text(close, R.id.tv_title));
        type(close, R.id.edt_title, "复查排水沟通畅，坑内无积水。");
        click(close, R.id.iv_sign);
        sign(close);
        click(close, R.id.btn_bottom);
        waitFor(close::isFinishing);
        giveBack(detail, closing, close);

        waitFor(() -> "已销项".equals(text(detail, R.id.tv_state)));
        assertTrue(shows(detail, "复查排水沟通畅，坑内无积水。"));
        assertTrue(shows(detail, "销项时间："));
        JsonObject notice = server.store().find("extra_notices", "extra_notice_id", 1005);
        // Closing out stores status 1, the closing text and its signature file.
        assertEquals("1", str(notice, "status"));
        assertEquals("复查排水沟通畅，坑内无积水。", str(notice, "output_content"));
        assertNotNull(server.file(str(notice, "sign_output")));
        // a closed notice offers nothing more: its blank button opens no screen
        click(detail, R.id.tv_finish);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The notice list is made again after a rotation, with both of its tabs. */
    @Test
    public void noticeListSurvivesRotation() {
        click(hub(PROJECT), R.id.rl_inform);
        ActivityController<FragmentActivity> list = start(nextScreen());
        waitFor(() -> pageShows(list.get(), "基坑支护整改通知"));
        // recreate rebuilds the activity as a rotation does; after the idle the pager's fragments
        // must show the sent tab again.
        list.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> pageShows(list.get(), "基坑支护整改通知"));
        // The received tab must still work after the rebuild.
        click(list.get(), R.id.btn_receive);
        waitFor(() -> pageShows(list.get(), "关于加强高温天气施工安全管理的通知"));
    }

    /** Issuing and replying stop at the first missing field or signature; the notice stays unanswered. */
    @Test
    public void noticeFormsRefuseMissingFieldsAndSignature() {
        // Counted first, so a refused notice can be shown to add no row.
        int before = server.store().all("extra_notices").size();
        click(hub(PROJECT), R.id.rl_inform);
        FragmentActivity list = open(nextScreen());
        click(list, R.id.iv_add);
        Activity form = open(nextScreen());
        type(form, R.id.et_inform_content, "没有标题");
        click(form, R.id.tv_finish);
        // The title is checked before the signature, and nothing reaches the store before both
        // pass.
        assertEquals("通知标题不能为空", lastToast());
        type(form, R.id.et_inform_title, "没有签名的通知");
        click(form, R.id.tv_finish);
        assertEquals("您还没有签名", lastToast());
        assertEquals(before, server.store().all("extra_notices").size());

        click(list, R.id.btn_receive);
        tapRow(list, "关于加强高温天气施工安全管理的通知");
        Activity detail = open(nextScreen());
        waitFor(() -> "回复".equals(text(detail, R.id.tv_finish)));
        click(detail, R.id.tv_finish);
        Activity reply = open(nextScreen());
        click(reply, R.id.btn_bottom);
        // Reply checks run in a fixed order: work, then text, then signature, each stopping at the
        // first gap.
        assertEquals("请填写回复工作！", lastToast());
        type(reply, R.id.edt_reply_work, "防暑降温措施");
        click(reply, R.id.btn_bottom);
        assertEquals("回复内容不能为空", lastToast());
        type(reply, R.id.edt_title, "已调整作业时间");
        click(reply, R.id.btn_bottom);
        assertEquals("您还没有签名！", lastToast());
        assertFalse(reply.isFinishing());
        // After three refusals the notice is still unanswered on the server.
        assertEquals("0", str(server.store().find("extra_notices", "extra_notice_id", 1001), "status"));
    }

    // ---------------- announcements ----------------

    /** The announcement button lists what reaches the user; a row opens the announcement. */
    @Test
    public void announcementsListAndOpen() {
        click(hub(PROJECT), R.id.rl_announce);
        Activity list = open(nextScreen());
        waitFor(() -> shows(list, "监督站端午节值班安排"));
        // Rows load after the screen opens, hence the wait on one announcement before tapping
        // another.
        tapRow(list.getWindow().getDecorView(), "关于开展安全生产月活动的公告");
        Activity detail = open(nextScreen());
        waitFor(() -> shows(detail, "公告内容：6月为安全生产月，各项目请组织安全培训和应急演练"));
        assertTrue(shows(detail, "关于开展安全生产月活动的公告"));
        assertTrue(shows(detail, "公告时间："));
    }

    /** A published announcement with a photo is stored, listed, and its attachment opens. */
    @Test
    public void publishedAnnouncementWithPhotoOpens() {
        // The photo is written before the form opens, so the photo picker can find it.
        String photo = picture("announce_site.png");
        click(hub(PROJECT), R.id.rl_announce);
        ActivityController<FragmentActivity> list = start(nextScreen());
        click(list.get(), R.id.iv_add);
        Activity add = open(nextScreen());
        type(add, R.id.edt_title, "关于管廊B段停水施工的公告");
        type(add, R.id.edt_content, "6月10日管廊B段停水施工，请各单位提前做好准备。");
        // iv_common reveals the photo button; iv_take_photo then opens the picker for a result.
        click(add, R.id.iv_common);
        click(add, R.id.iv_take_photo);
        Intent pick = nextScreen();
        Activity picker = open(pick);
        clickText(picker, "announce_site.png");
        clickText(picker, "完成");
        giveBack(add, pick, picker);
        // Exactly one thumbnail shows that the picked photo reached the form.
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.ll_photo_list)).getChildCount());

        click(add, R.id.tv_send);
        waitFor(add::isFinishing);
        assertEquals("新建成功", lastToast());
        JsonObject announcement = server.store().find("announcements", "title", "关于管廊B段停水施工的公告");
        // No level was chosen, and the store holds 0; the announcement goes to the current project
        // only.
        assertEquals("0", str(announcement, "level"));
        assertEquals("[1]", announcement.get("project_group_ids").toString());
        JsonObject attachment = server.store().find("announcement_mimes", "announcement_id",
                str(announcement, "announcement_id"));
        assertEquals("1", str(attachment, "type"));
        // The uploaded file must have the same length as the written PNG, so the whole photo
        // arrived.
        assertEquals(new File(photo).length(), server.file(str(attachment, "mime")).length);

        list.pause().resume();
        tapRow(list.get().getWindow().getDecorView(), "关于管廊B段停水施工的公告");
        Activity detail = open(nextScreen());
        waitFor(() -> shows(detail, "公告内容：6月10日管廊B段停水施工"));
        ViewGroup attachments = detail.findViewById(R.id.ll_photo_list);
        assertEquals(1, attachments.getChildCount());
        tap(attachments.getChildAt(0));
        // Tapping the thumbnail opens a screen whose url extra is the stored attachment path.
        assertEquals(str(attachment, "mime"), nextScreen().getStringExtra("url"));
    }

    /**
     * The announcement form refuses an empty title or content and stays open; a builder gets no add
     * button for announcements or notices.
     */
    @Test
    public void announcementFormRefusalsAndWhoMayIssue() {
        int before = server.store().all("announcements").size();
        click(hub(PROJECT), R.id.rl_announce);
        Activity list = open(nextScreen());
        click(list, R.id.iv_add);
        Activity add = open(nextScreen());
        click(add, R.id.tv_send);
        // Title is checked before content, and the form stays open after each refusal.
        assertEquals("公告标题不能为空！", lastToast());
        type(add, R.id.edt_title, "只有标题");
        click(add, R.id.tv_send);
        assertEquals("公告内容不能为空！", lastToast());
        assertFalse(add.isFinishing());
        assertEquals(before, server.store().all("announcements").size());

        // Signed in as the builder, neither the announcement list nor the notice list shows an add
        // button.
        ManagementActivity hub = hubAs(BUILDER, PROJECT);
        click(hub, R.id.rl_announce);
        Activity announcements = open(nextScreen());
        waitFor(() -> shows(announcements, "关于开展安全生产月活动的公告"));
        assertEquals(View.GONE, announcements.findViewById(R.id.iv_add).getVisibility());
        click(hub, R.id.rl_inform);
        Activity notices = open(nextScreen());
        assertEquals(View.GONE, notices.findViewById(R.id.iv_add).getVisibility());
    }

    // ---------------- steps ----------------

    /** Opens the screen the intent names, keeping its controller to take it through pause and resume. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            // The class comes from the intent's component; buildActivity gets the intent itself,
            // so its extras reach the screen, and setup takes it through create, start and resume.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            // Runs work the screen posted while starting, such as first loads, before the test
            // goes on.
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test rather than being thrown as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Hands the result of a finished child screen to the screen that started it for a result. */
    private static void giveBack(Activity parent, Intent request, Activity child) {
        // The child must already be finishing, so it has set its result; the result code and data
        // are read from its shadow and delivered against the original request.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Lets whatever the parent's result handling posted, such as a reload, run before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a stroke on the signature screen the parent just opened, saves it and hands it back. */
    private static void sign(Activity parent) {
        // The pad is the screen most recently started by the parent, so sign must directly follow
        // the click that opens it.
        Intent request = nextScreen();
        Activity pad = open(request);
        View board = pad.findViewById(R.id.tuyaview_base_signature);
        long now = SystemClock.uptimeMillis();
        // DOWN at (10,10), MOVE to (60,40) and UP at (90,30) draw one stroke, so the pad has
        // something to save.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 90, 30, 0));
        // tv_sign saves the drawing; giveBack then hands it to the form that asked for it.
        click(pad, R.id.tv_sign);
        giveBack(parent, request, pad);
    }

    /** Taps the option of a row of icons by its description, e.g. the specialty "水暖". */
    private static void choose(Activity activity, int rowId, String label) {
        ViewGroup row = activity.findViewById(rowId);
        for (int i = 0; i < row.getChildCount(); i++) {
            // String.valueOf turns a missing description into "null", so icons without one are
            // skipped instead of throwing.
            if (label.contentEquals(String.valueOf(row.getChildAt(i).getContentDescription()))) {
                tap(row.getChildAt(i));
                return;
            }
        }
        // No option matched: the error names the label.
        throw new AssertionError("no option " + label);
    }

    /** Taps the row on the page the screen shows. */
    private static void tapRow(FragmentActivity screen, String text) {
        // Waits until the current page shows the row, then taps it inside that page only, so a row
        // on a hidden tab is never touched.
        waitFor(() -> pageShows(screen, text));
        tapRow(page(screen), text);
    }

    /** The text of a view in the list row that shows the given text, or null while no row shows it. */
    private static String rowText(View root, String rowText, int id) {
        // Null when the text is not shown, which lets waitFor poll for a row that appears after a
        // reload.
        View row = find(root, rowText);
        if (row == null) {
            return null;
        }
        // Climbs from the text view until an ancestor contains the wanted id, i.e. the row that
        // holds both.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page the screen's pager shows (going into a page's own pager), or null before it is made. */
    private static View page(FragmentActivity screen) {
        // Starts from the activity's own fragment manager and its pager.
        return page(screen.getSupportFragmentManager(), screen.findViewById(R.id.view_pager));
    }

    private static View page(FragmentManager fragments, ViewPager pager) {
        // Fragments in a ViewPager with a FragmentPagerAdapter are tagged "android:switcher:<pager
        // id>:<position>", so this finds the fragment at the current position.
        Fragment shown = fragments.findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // Null while the fragment is not added or has no view yet.
        if (shown == null || shown.getView() == null) {
            return null;
        }
        ViewPager inner = shown.getView().findViewById(R.id.view_pager);
        // A page with its own pager is followed into the fragment's child manager, so the
        // innermost page on show is returned.
        return inner == null ? shown.getView() : page(shown.getChildFragmentManager(), inner);
    }

    private static boolean pageShows(FragmentActivity screen, String text) {
        // A missing page counts as not showing, so waits can start before the pager exists.
        View page = page(screen);
        return page != null && shows(page, text);
    }

    /** The content of a sheet (print or reply) that the screen in the intent loads from the server. */
    private static String sheet(Intent intent) {
        // Reads the file the intent's url names from the stub server and decodes it as UTF-8; it
        // must exist.
        byte[] html = server.file(intent.getStringExtra("url"));
        assertNotNull(html);
        return new String(html, StandardCharsets.UTF_8);
    }

    /** A photo in the device's Pictures folder, where the photo picker looks; returns its path. */
    private static String picture(String name) {
        // Grants storage read permission so the photo picker may list the Pictures folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // A small one-colour 24×24 PNG is enough for the picker and upload; its path lets the test
        // compare file lengths later.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file.getAbsolutePath();
    }
}
