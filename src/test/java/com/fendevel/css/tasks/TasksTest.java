/*
 * Drives the task board end to end under Robolectric against the test server behind AppTestBase's
 * server field, and checks both what the screens show and which rows the server's store holds
 * afterwards. Each test starts from home() and reaches the board through board(). Most tests build
 * their own task with newTask or assignToMe before executing, confirming or reviewing it; the list
 * and confirm tests read seeded rows instead. Helpers turn each screen change into an Intent: a
 * click that starts a screen is followed by nextScreen() and open(). Results from the people
 * picker, the album or the camera are handed back to the waiting Activity with receiveResult, and
 * replies are awaited with waitFor.
 */
package com.fendevel.css.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.addresslist.AddMeetPeople;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.releaseManagement.AssignTaskActivity;
import com.fendevel.css.releaseManagement.AssignedTaskDetailActivity;
import com.fendevel.css.releaseManagement.ConfirmExtraTaskActivity;
import com.fendevel.css.releaseManagement.ReleaseTaskActivity;
import com.fendevel.css.releaseManagement.ReleaseTaskDetailActivity;
import com.fendevel.css.releaseManagement.ToBeExecutedActivity;
import com.fendevel.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project's task board, creating, viewing, executing, confirming and reviewing tasks. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends AppTestBase {

    /**
     * PROJECT is the text tapped in the home list to reach the project's hub, and UNIT is the
     * group tapped in the people picker before an executor's name can be chosen; both must match
     * the seeded data exactly.
     */
    private static final String PROJECT = "滨海大道综合管廊工程";
    private static final String UNIT = "示范区建设工程安全监督站";

    @Test
    public void boardListsTasksByStateForAllAndMine() {
        ReleaseTaskActivity board = board(home());
        // 全部 / 已分配: unfinished tasks of the project, with deadline and who assigned them
        waitFor(() -> shows(page(board), "复查管廊基坑支护") && shows(page(board), "核对塔吊检测报告"));
        // For the seeded rows the assigner column shows the other seeded user's name.
        assertTrue(shows(page(board), "刘洋"));
        // This seeded task is finished but not yet confirmed, so the default tab leaves it out and
        // it shows up only once 待确认 is chosen.
        assertFalse(shows(page(board), "检查管廊三舱临时用电"));
        click(board, R.id.btn_pending_confirmation);
        waitFor(() -> shows(page(board), "检查管廊三舱临时用电"));
        click(board, R.id.btn_confirmed);
        waitFor(() -> shows(page(board), "复核基坑监测日报"));

        // 我的: the tabs for my own work appear; 待执行 lists what I am to do
        assertEquals(View.GONE, board.findViewById(R.id.btn_to_be_executed).getVisibility());
        click(board, R.id.btn_my);
        assertEquals(View.VISIBLE, board.findViewById(R.id.btn_to_be_executed).getVisibility());
        click(board, R.id.btn_to_be_executed);
        waitFor(() -> shows(page(board), "复查管廊基坑支护") && shows(page(board), "核对塔吊检测报告"));
        // 已分配 in 我的: only what I assigned, not what 刘洋 assigned to me
        click(board, R.id.btn_assigned);
        // An assertFalse needs the reply to have arrived first: on a page still loading, the text
        // is absent anyway and the check would pass for the wrong reason.
        loaded(board);
        assertFalse(shows(page(board), "复查管廊基坑支护"));
        // 已完成 in 我的: only what I executed, not what 刘洋 finished for me
        click(board, R.id.btn_completed);
        loaded(board);
        assertFalse(shows(page(board), "检查管廊三舱临时用电"));
    }

    @Test
    public void createAndAssignTaskWithPicture() {
        ReleaseTaskActivity board = board(home());
        // newTask leaves the deadline one year after the picker's starting year, so the server's
        // future-date rule passes.
        AssignTaskActivity assign = newTask(board, "巡查管廊通风口", "刘洋");
        addPicture(assign, R.id.iv_add_pic, picture("vent.png"));
        // Each picked picture adds one child to ll_pic, so one picture gives a count of 1.
        assertEquals(1, ((LinearLayout) assign.findViewById(R.id.ll_pic)).getChildCount());
        click(assign, R.id.btn_submit);
        waitFor(assign::isFinishing);
        assertEquals("上传成功", lastToast());

        // The row is looked up by its unique task name; create_user_id is the logged-in seeded
        // user and leader_id is the executor picked in newTask.
        JsonObject task = server.store().find("extra_tasks", "task_name", "巡查管廊通风口");
        assertEquals("1", Store.str(task, "project_group_id"));
        assertEquals("1", Store.str(task, "create_user_id"));
        assertEquals("4", Store.str(task, "leader_id"));
        // The server keeps expect_finish_time in seconds, so it is compared with
        // currentTimeMillis() / 1000; a deadline a year ahead is far beyond now.
        assertTrue(Long.parseLong(Store.str(task, "expect_finish_time")) > System.currentTimeMillis() / 1000);
        List<JsonObject> imgs = server.store().findAll("extra_task_assign_imgs", "extra_task_id", Store.str(task, "extra_task_id"));
        assertEquals(1, imgs.size());
        // The image row's mime value names the uploaded file, and the server must hold a file
        // under it.
        assertNotNull(server.file(Store.str(imgs.get(0), "mime")));

        // the board, refreshed, lists the new task under 已分配
        click(board, R.id.btn_all);
        waitFor(() -> shows(page(board), "巡查管廊通风口"));
    }

    /** The content typed under the task's name is what the server keeps as the task's description. */
    @Test
    public void taskContentIsKeptAsItsDescription() {
        ReleaseTaskActivity board = board(home());
        AssignTaskActivity assign = newTask(board, "疏通二舱排水沟", "刘洋");
        type(assign, R.id.edt_task_content, "清出沟内淤泥并复查坡度");
        click(assign, R.id.btn_submit);
        waitFor(assign::isFinishing);
        JsonObject task = server.store().find("extra_tasks", "task_name", "疏通二舱排水沟");
        // The text from edt_task_content reaches the row as task_desc.
        assertEquals("清出沟内淤泥并复查坡度", Store.str(task, "task_desc"));
    }

    @Test
    public void viewAssignedTask() {
        ReleaseTaskActivity board = board(home());
        AssignTaskActivity assign = newTask(board, "核查消防通道", "刘洋");
        addPicture(assign, R.id.iv_add_pic, picture("exit.png"));
        click(assign, R.id.btn_submit);
        waitFor(assign::isFinishing);

        click(board, R.id.btn_all);
        AssignedTaskDetailActivity detail = openRow(board, "核查消防通道");
        // The detail screen fills in after its own request, so its fields are read only once the
        // task name has appeared.
        waitFor(() -> "核查消防通道".equals(text(detail, R.id.tv_task_name)));
        assertEquals("刘洋", text(detail, R.id.tv_user_name));
        assertEquals("张伟", text(detail, R.id.tv_from));
        // The deadline text depends on today's date, so only its length of 11 characters is fixed.
        assertEquals(11, text(detail, R.id.tv_expand_finish_time).length());
        // Tapping tv_assign_pic expands the assigned pictures, and its label turns to 收起.
        click(detail, R.id.tv_assign_pic);
        assertEquals("收起", text(detail, R.id.tv_assign_pic));
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_pic)).getChildCount());
    }

    @Test
    public void executeWithPictureVoiceAndVideoThenFinish() {
        String name = "检测二舱排水泵";
        ReleaseTaskActivity board = board(home());
        // The task is assigned to the logged-in user, so it appears under his own 我的 / 待执行 list.
        assignToMe(board, name);
        ToBeExecutedActivity exec = toExecute(board, name);
        type(exec, R.id.edt_content, "两台排水泵运行正常");
        addPicture(exec, R.id.iv_add_pic, picture("pump.png"));
        recordVoice(exec);
        addVideo(exec, file("pump.mp4"));
        // With this popup choice the data is uploaded but the task stays open: task_finish stays
        // "0" and the task is still listed to execute.
        upload(exec, "上传数据但不完成");
        assertEquals("上传成功", lastToast());

        JsonObject task = server.store().find("extra_tasks", "task_name", name);
        assertEquals("两台排水泵运行正常", Store.str(task, "task_result"));
        assertEquals("0", Store.str(task, "task_finish"));
        List<String> types = new ArrayList<String>();
        for (JsonObject mime : server.store().findAll("extra_task_mimes", "extra_task_id", Store.str(task, "extra_task_id"))) {
            types.add(Store.str(mime, "type"));
        }
        // One mime row is added per attachment, in the order the attachments were added above:
        // picture, voice, video. Reordering those three steps changes the expected list.
        assertEquals(List.of("1", "3", "2"), types);

        // the uploaded files come back from the server; uploading again finishes the task
        ToBeExecutedActivity again = toExecute(board, name);
        waitFor(() -> "两台排水泵运行正常".equals(text(again, R.id.edt_content)));
        assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_pic)).getChildCount());
        assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_voice)).getChildCount());
        assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_video)).getChildCount());
        upload(again, "上传数据并完成");
        assertEquals("1", Store.str(task, "task_finish"));
        // The finishing upload adds no new mime rows for the attachments that came back from the
        // server, so the count stays at three.
        assertEquals(3, server.store().findAll("extra_task_mimes", "extra_task_id", Store.str(task, "extra_task_id")).size());
    }

    @Test
    public void draftIsKeptUntilUploaded() {
        String name = "复测三舱照度";
        ReleaseTaskActivity board = board(home());
        assignToMe(board, name);
        ToBeExecutedActivity exec = toExecute(board, name);
        // nothing entered yet
        click(exec, R.id.tv_base_right1);
        assertEquals("当前没有暂存的内容", lastToast());
        type(exec, R.id.edt_content, "照度抽测 12 处，均达标");
        addPicture(exec, R.id.iv_add_pic, picture("light.png"));
        click(exec, R.id.tv_base_right1);
        assertEquals("暂存成功", lastToast());
        // After the draft is saved the server still has no attachment rows for the task, so the
        // draft goes no further than the device until upload.
        assertTrue(server.store().findAll("extra_task_mimes", "extra_task_id",
                Store.str(server.store().find("extra_tasks", "task_name", name), "extra_task_id")).isEmpty());

        // opened again, the draft is back and is what gets uploaded
        ToBeExecutedActivity again = toExecute(board, name);
        // The draft comes back in a new screen instance, so it outlives the first one.
        waitFor(() -> "照度抽测 12 处，均达标".equals(text(again, R.id.edt_content)));
        assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_pic)).getChildCount());
        upload(again, "上传数据并完成");
        JsonObject task = server.store().find("extra_tasks", "task_name", name);
        assertEquals("照度抽测 12 处，均达标", Store.str(task, "task_result"));
        // Exactly one mime row, the drafted picture, reaches the server with the upload.
        assertEquals(1, server.store().findAll("extra_task_mimes", "extra_task_id", Store.str(task, "extra_task_id")).size());
    }

    @Test
    public void creatorConfirmsExecutedTask() {
        String name = "验收管廊照明";
        ReleaseTaskActivity board = board(home());
        assignToMe(board, name);
        // This popup choice uploads and finishes in one step, so the task goes straight to pending
        // confirmation.
        upload(toExecute(board, name), "上传数据并完成");

        // As creator the user finds the finished task under 全部 / 待确认, not in his own execution
        // lists.
        click(board, R.id.btn_all);
        click(board, R.id.btn_pending_confirmation);
        ConfirmExtraTaskActivity confirm = openRow(board, name);
        waitFor(() -> name.equals(text(confirm, R.id.tv_task_name)));
        // The executor shown is the logged-in user himself, since assignToMe made him both creator
        // and executor.
        assertEquals("张伟", text(confirm, R.id.tv_user_name));
        click(confirm, R.id.btn_submit);
        waitFor(confirm::isFinishing);
        assertEquals("确认成功", lastToast());
        // Confirming sets task_confirm to "1" on the server.
        assertEquals("1", Store.str(server.store().find("extra_tasks", "task_name", name), "task_confirm"));

        // After confirmation the task is listed under 我的 / 已确认.
        click(board, R.id.btn_my);
        click(board, R.id.btn_confirmed);
        waitFor(() -> shows(page(board), name));
    }

    @Test
    public void reviewCompletedTaskAndItsAttachments() {
        String name = "检查二舱支架锈蚀";
        ReleaseTaskActivity board = board(home());
        assignToMe(board, name);
        ToBeExecutedActivity exec = toExecute(board, name);
        type(exec, R.id.edt_content, "支架锈蚀 3 处已除锈补漆");
        addPicture(exec, R.id.iv_add_pic, picture("rust.png"));
        upload(exec, "上传数据并完成");

        click(board, R.id.btn_my);
        click(board, R.id.btn_completed);
        ReleaseTaskDetailActivity detail = openRow(board, name);
        waitFor(() -> name.equals(text(detail, R.id.tv_task_name)));
        // The finish time, like the deadline, is checked only by its length of 11 characters.
        assertEquals(11, text(detail, R.id.tv_finish_time).length());
        // Only the kinds of attachment the task has get a label: a picture was uploaded and no
        // voice was recorded.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_pic).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_voice).getVisibility());
        click(detail, R.id.tv_pic);
        // Tapping tv_pic starts a screen whose Intent carries urlList and nameList, one entry per
        // picture.
        Intent list = nextScreen();
        // The expected URL is the mime value of the task's only attachment row.
        String url = Store.str(server.store().find("extra_task_mimes", "extra_task_id",
                Store.str(server.store().find("extra_tasks", "task_name", name), "extra_task_id")), "mime");
        assertEquals(List.of(url), list.getStringArrayListExtra("urlList"));
        // nameList keeps the picked file's own name.
        assertEquals(List.of("rust.png"), list.getStringArrayListExtra("nameList"));
    }

    // ---- rules and refusals ----

    @Test
    public void newTaskIsRefusedWithoutNameFutureTimeOrExecutor() {
        ReleaseTaskActivity board = board(home());
        click(board, R.id.btn_add_task);
        AssignTaskActivity assign = open(nextScreen());
        // Checks run in order (name, then date, then executor), and each failed check shows its
        // toast without leaving the screen.
        click(assign, R.id.btn_submit);
        assertEquals("输入任务名称", lastToast());

        type(assign, R.id.et_choose_task, "清理管廊积水");
        click(assign, R.id.tv_choose_expend_time);
        // One year back from the picker's starting year gives a past date.
        turnYear(assign, -1);
        click(assign, R.id.btn_submit);
        assertEquals("日期必须大于今天", lastToast());

        // From one year back, two rows forward lands one year ahead.
        turnYear(assign, 2);
        click(assign, R.id.btn_submit);
        // With a name and a future date, only the executor is missing; the screen stays open and
        // no task row is created.
        waitFor(() -> "请选择执行人".equals(lastToast()));
        assertFalse(assign.isFinishing());
        assertEquals(null, server.store().find("extra_tasks", "task_name", "清理管廊积水"));
    }

    @Test
    public void onlyTheCreatorCanConfirm() {
        // 刘洋 executed 检查管廊三舱临时用电 that 张伟 assigned: he sees it but gets no confirm button
        ReleaseTaskActivity board = board(open(logIn("13800000004", PASSWORD)));
        click(board, R.id.btn_pending_confirmation);
        ConfirmExtraTaskActivity confirm = openRow(board, "检查管廊三舱临时用电");
        waitFor(() -> "检查管廊三舱临时用电".equals(text(confirm, R.id.tv_task_name)));
        assertEquals("刘洋", text(confirm, R.id.tv_user_name));
        // The screen still opens and shows the task, but the submit button is hidden, and
        // task_confirm on the server stays "0".
        assertEquals(View.GONE, confirm.findViewById(R.id.btn_submit).getVisibility());
        assertEquals("0", Store.str(server.store().find("extra_tasks", "task_name", "检查管廊三舱临时用电"), "task_confirm"));
    }

    // ---- helpers ----

    /** From the home screen: the project's hub, then its task board (tile 8). */
    private static ReleaseTaskActivity board(MainActivity main) {
        // iv_list shows the project list, the project name opens its hub, and tile 8 of the hub
        // starts the board.
        click(main, R.id.iv_list);
        clickText(main, PROJECT);
        ManagementActivity hub = open(nextScreen());
        clickTile(hub, 8);
        return open(nextScreen());
    }

    /** The list page the board shows now. */
    private static View page(ReleaseTaskActivity board) {
        ViewPager pager = board.findViewById(R.id.vp_task);
        // The page is the view of the fragment the adapter gives for the pager's current position.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Waits until the board's current page has the server's reply (rows or 暂无数据). */
    private static void loaded(ReleaseTaskActivity board) {
        waitFor(() -> {
            // The walk goes from the loading view up to the page root, excluding the root itself.
            // The page counts as loaded as soon as the view or any of these ancestors is not
            // VISIBLE, since hiding a parent hides the indicator as well; if all of them are
            // visible, it keeps waiting.
            for (View v = page(board).findViewById(R.id.ll_base_loading); v != page(board); v = (View) v.getParent()) {
                if (v.getVisibility() != View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Taps the row that shows the text on the board's current page and opens the screen it starts. */
    private static <T extends Activity> T openRow(ReleaseTaskActivity board, String text) {
        waitFor(() -> shows(page(board), text));
        View row = find(page(board), text);
        // The text view sits somewhere inside a row, so the walk climbs until its parent is the
        // AdapterView. performItemClick needs the row itself and that row's position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        assertReachable(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return open(nextScreen());
    }

    private static String text(Activity activity, int id) {
        // The view under id must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 新建任务: name, the executor picked from the project's people, a deadline a year on. */
    private static AssignTaskActivity newTask(ReleaseTaskActivity board, String name, String executor) {
        click(board, R.id.btn_add_task);
        AssignTaskActivity assign = open(nextScreen());
        type(assign, R.id.et_choose_task, name);
        // iv_add_people starts the people picker. The unit must be tapped before the executor's
        // name can be tapped, and tapping the name finishes the picker.
        click(assign, R.id.iv_add_people);
        Intent pick = nextScreen();
        AddMeetPeople people = open(pick);
        clickText(people, UNIT);
        clickText(people, executor);
        assertTrue(people.isFinishing());
        // The picker's result code and Intent are handed to the task screen by hand with
        // receiveResult, which then shows the chosen name.
        shadowOf(assign).receiveResult(pick, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        assertEquals(executor, text(assign, R.id.tv_assigned_name));
        click(assign, R.id.tv_choose_expend_time);
        turnYear(assign, 1);
        return assign;
    }

    /** The seeded user assigns a task to himself. */
    private static void assignToMe(ReleaseTaskActivity board, String name) {
        // The logged-in user is picked as his own executor, so the task appears under his 待执行.
        AssignTaskActivity assign = newTask(board, name, "张伟");
        click(assign, R.id.btn_submit);
        waitFor(assign::isFinishing);
        assertEquals("上传成功", lastToast());
    }

    /** 我的 (which reloads the lists) / 待执行, then the task. */
    private static ToBeExecutedActivity toExecute(ReleaseTaskActivity board, String name) {
        click(board, R.id.btn_my);
        click(board, R.id.btn_to_be_executed);
        ToBeExecutedActivity exec = openRow(board, name);
        waitFor(() -> name.equals(text(exec, R.id.tv_task_name)));
        return exec;
    }

    /** 提交, then the popup's choice; waits for the screen to close after the upload. */
    private static void upload(ToBeExecutedActivity exec, String choice) {
        click(exec, R.id.btn_submit);
        // The popup is the latest one recorded by the application's shadow, which is the one the
        // submit click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = find(popup.getContentView(), choice);
        // The matching text view may not hold the click listener itself, so the walk climbs to the
        // nearest ancestor that does.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        tap(item);
        // The screen closes only after the upload reply, so callers can read the server's store
        // directly afterwards.
        waitFor(exec::isFinishing);
    }

    /** Turns the deadline picker's year wheel by the given number of rows, dragging it as a finger does. */
    private static void turnYear(AssignTaskActivity assign, int rows) {
        ViewGroup picker = assign.findViewById(R.id.tpv_assign_task);
        // The year wheel is taken as the first child of the picker's first child, so it depends on
        // that layout.
        NumberPicker year = (NumberPicker) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
        // Until layout has run the wheel's height is 0, and the drag would start at y = 0.
        waitFor(() -> year.getHeight() > 0);
        String before = text(assign, R.id.tv_choose_expend_time);
        int target = year.getValue() + rows;
        int x = year.getWidth() / 2;
        float y = year.getHeight() / 2f;
        // Dragging up (negative y) moves the wheel to higher values, 4 px per move event. For
        // example, with rows = 1 and a value v, moves repeat until the value reads v + 1, with a
        // limit of 1000 moves.
        float step = rows > 0 ? -4 : 4;
        long down = SystemClock.uptimeMillis();
        year.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 1000 && year.getValue() != target; i++) {
            y += step;
            year.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP event ends the gesture where the last move left off.
        year.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(target, year.getValue());
        // The deadline text begins with the year padded to four digits, so its first four
        // characters must equal the new value.
        assertEquals(String.format("%04d", target), text(assign, R.id.tv_choose_expend_time).substring(0, 4));
        // The text must differ from before, so the wheel really changed the chosen date.
        assertFalse(before.equals(text(assign, R.id.tv_choose_expend_time)));
    }

    /** 相册: picks the file as the album would. */
    private static void addPicture(Activity activity, int button, File file) {
        click(activity, button);
        // The click opens a choice dialog, and its positive button leads to the album.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        tap(choose.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> !choose.isShowing());
        Intent album = nextScreen();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album result carries a file Uri pointing at the picture created in the cache dir.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** 录音: start, a moment of sound, pause, 完成. */
    private static void recordVoice(ToBeExecutedActivity exec) {
        click(exec, R.id.iv_add_voice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ll_luyin_operate toggles recording: the label reads 暂停录音 while recording and 继续录音 once
        // paused.
        tap(dialog.findViewById(R.id.ll_luyin_operate));
        assertEquals("暂停录音", ((TextView) dialog.findViewById(R.id.tv_luyin_state)).getText().toString());
        // the recorder keeps pace with real time
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
        tap(dialog.findViewById(R.id.ll_luyin_operate));
        assertEquals("继续录音", ((TextView) dialog.findViewById(R.id.tv_luyin_state)).getText().toString());
        tap(dialog.findViewById(R.id.tv_luyin_finish));
        LinearLayout voices = exec.findViewById(R.id.ll_voice);
        // 完成 closes the recording, and one voice entry is added to ll_voice.
        waitFor(() -> voices.getChildCount() == 1);
    }

    /** 视频: the camera returns the recording's media entry. */
    private static void addVideo(ToBeExecutedActivity exec, File video) {
        // path is static because query() reads it; it must be set before the camera result is
        // handled.
        VideoProvider.path = video.getAbsolutePath();
        Robolectric.setupContentProvider(VideoProvider.class, "media");
        click(exec, R.id.iv_add_video);
        Intent camera = nextScreen();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        shadowOf(exec).receiveResult(camera, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        waitFor(() -> ((LinearLayout) exec.findViewById(R.id.ll_video)).getChildCount() == 1);
    }

    private static File picture(String name) {
        // Writes a real 8×8 PNG into the cache dir, so the app can decode the picked picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // An I/O failure is rethrown unchecked and fails the test at once.
            throw new RuntimeException(e);
        }
        return file;
    }

    private static File file(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes only a fixed twelve-byte header, not playable video content.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /** The media store's entry for a video the camera has just recorded. */
    public static class VideoProvider extends ReadOnlyProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{Long.parseLong(uri.getLastPathSegment()), path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }
    }
}
