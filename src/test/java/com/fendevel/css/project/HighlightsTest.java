/*
 * Robolectric tests of the highlights screen: users open it from a hub, pick the quality or safety
 * page and a status tab, review a row through its setting control and a popup, and post through a
 * form with one photo. The photo comes back as an answered album result. Records are checked in
 * the test server's store. That store persists across screens within a test, so one user's post is
 * visible when another user opens the screen. tab works only on a screen that highlights has
 * already set up and idled.
 */
package com.fendevel.css.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fendevel.R;
import com.fendevel.css.base.project.ManagementActivity;
import com.fendevel.css.ui.locallight.AddLightActivity;
import com.fendevel.css.ui.locallight.LocalLightActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Browsing and reviewing site highlights, and posting one. */
@RunWith(RobolectricTestRunner.class)
public class HighlightsTest extends ProjectBase {

    /**
     * These bytes become the uploaded photo, and the posting test compares the server's stored
     * file against this same array.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

    /** The highlights screen of 滨海大道 from the user's hub, kept resumable (it reloads when the user comes back). */
    private static ActivityController<LocalLightActivity> highlights(String user) {
        ManagementActivity hub = hubAs(user, BINHAI);
        click(hub, R.id.rl_local_light);
        ActivityController<LocalLightActivity> c = Robolectric.buildActivity(LocalLightActivity.class, nextScreen()).setup();
        // Idling runs the load posted during setup, so tests find lists already filled.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The list of a status tab (0 全部, 1 待审核, 2 已发布, 3 未通过) on the quality or safety page. */
    private static RecyclerView tab(LocalLightActivity screen, boolean safety, int status) {
        click(screen, safety ? R.id.btn_safe : R.id.btn_quality);
        // The outer pager's current page is the chosen kind, and it holds its own TabLayout and
        // inner pager of status lists.
        View kind = page((ViewPager) screen.findViewById(R.id.view_pager));
        ((TabLayout) kind.findViewById(R.id.tab_layout)).getTabAt(status).select();
        shadowOf(Looper.getMainLooper()).idle();
        return list(page((ViewPager) kind.findViewById(R.id.view_pager)));
    }

    private static void review(RecyclerView list, String title, String choice) {
        View check = row(list, title).findViewById(R.id.rl_setting);
        // A hidden review control fails here at once, instead of tapping a row that this user
        // cannot review.
        assertEquals(View.VISIBLE, check.getVisibility());
        tap(check);
        popupEntry(choice);
    }

    /** Posts a highlight with one photo from the album; returns the form (finished when posted). */
    private static AddLightActivity post(LocalLightActivity screen, String title, boolean safety, boolean open) {
        click(screen, R.id.iv_add);
        AddLightActivity form = open(nextScreen());
        type(form, R.id.edt_desc, title);
        if (safety) {
            click(form, R.id.tv_safe);
        }
        if (open) {
            click(form, R.id.tv_public);
        }
        addPhoto(form);
        click(form, R.id.tv_send);
        // A finishing form is the only sign of a successful post that this helper waits for.
        waitFor(() -> form.isFinishing());
        return form;
    }

    private static void addPhoto(AddLightActivity form) {
        click(form, R.id.iv_take_photo);
        popupEntry("相册");
        // The album screen never runs; its intent is answered directly with RESULT_OK and a file
        // URI, and idling lets the form add the photo.
        shadowOf(form).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File photo() {
        try {
            File f = File.createTempFile("light", ".jpg");
            Files.write(f.toPath(), JPEG);
            return f;
        } catch (IOException e) {
            // Wrapping the IOException turns a disk failure into a test failure without a checked
            // exception on callers.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pendingHighlightIsApproved() {
        LocalLightActivity screen = highlights(USER).get();
        RecyclerView all = tab(screen, false, 0);
        review(all, "标准段钢筋绑扎整齐", "通过");
        waitFor(() -> "审核成功".equals(lastToast()));
        JsonObject stored = server.store().find("highlights", "title", "标准段钢筋绑扎整齐");
        // Approval sets status "2", which is the index of the 已发布 tab checked below.
        assertEquals("2", stored.get("status").getAsString());
        assertEquals("1", stored.get("check_user").getAsString());
        // The list refreshes asynchronously after approval, so the hidden review control is waited
        // for.
        waitFor(() -> row(all, "标准段钢筋绑扎整齐").findViewById(R.id.rl_setting).getVisibility() == View.GONE);
        row(tab(screen, false, 2), "标准段钢筋绑扎整齐");
        row(tab(screen, true, 0), "管廊基坑临边防护到位");
    }

    @Test
    public void highlightIsPostedForReview() {
        ActivityController<LocalLightActivity> c = highlights(USER);
        post(c.get(), "管廊C段模板支撑体系规范", true, false);
        assertEquals("提交成功", lastToast());
        JsonObject stored = server.store().find("highlights", "title", "管廊C段模板支撑体系规范");
        // With safety chosen, the stored kind is "2", and a new post starts at status "1", the 待审核
        // tab.
        assertEquals("2", stored.get("kind").getAsString());
        assertEquals("1", stored.get("status").getAsString());
        assertEquals("0", stored.get("is_private").getAsString());
        assertEquals("1", stored.get("insert_user").getAsString());
        // The upload must reach the server byte for byte.
        assertArrayEquals(JPEG, server.file(stored.get("img").getAsString()));

        // Pausing and resuming triggers the reload, which brings the new post into the lists
        // without rebuilding the screen.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pending = tab(c.get(), true, 1);
        row(pending, "管廊C段模板支撑体系规范");
        RecyclerView quality = tab(c.get(), false, 0);
        row(quality, "标准段钢筋绑扎整齐");
        // The quality page must leave out safety posts even on its 全部 tab.
        assertFalse(listed(quality, "管廊C段模板支撑体系规范"));

        // rebuilt after a rotation, each page keeps its kind and status
        c.recreate();
        waitFor(() -> shows(c.get(), "标准段钢筋绑扎整齐"));
    }

    /** A title and exactly one photo are required; nothing reaches the server without them. */
    @Test
    public void postingNeedsATitleAndOnePhoto() {
        LocalLightActivity screen = highlights(USER).get();
        click(screen, R.id.iv_add);
        AddLightActivity form = open(nextScreen());
        // The title is checked before the photo, so the first toast concerns only the title.
        click(form, R.id.tv_send);
        assertEquals("标题不能为空！", lastToast());
        type(form, R.id.edt_desc, "没有照片的亮点");
        click(form, R.id.tv_send);
        assertEquals("请上传一张图片！", lastToast());
        addPhoto(form);
        click(form, R.id.iv_take_photo);
        assertEquals("只允许添加一张图片", lastToast());
        // The rejected second photo leaves the form open, and the store holds no record.
        assertFalse(form.isFinishing());
        assertEquals(null, server.store().find("highlights", "title", "没有照片的亮点"));
    }

    /**
     * 冯涛 (a supervision company, unit type 17) posts without a privacy choice and cannot review; he does not see
     * the monitoring station's private post. 张伟 (unit type 18) rejects his post, which moves to 未通过.
     */
    @Test
    public void onlyTheMonitoringStationReviewsAndPrivatePostsStayInTheUnit() {
        post(highlights(USER).get(), "监督站内部记录", false, false);
        LocalLightActivity other = highlights("13800000702").get();
        post(other, "监理旁站记录", false, false);
        // The same call without a privacy choice stores is_private "1" for this user, while the
        // other posting test stored "0".
        assertEquals("1", server.store().find("highlights", "title", "监理旁站记录").get("is_private").getAsString());
        // A new screen is opened, because the one above loaded before this post existed.
        LocalLightActivity fresh = highlights("13800000702").get();
        RecyclerView all = tab(fresh, false, 0);
        assertEquals(View.GONE, row(all, "监理旁站记录").findViewById(R.id.rl_setting).getVisibility());
        row(all, "标准段钢筋绑扎整齐");
        assertFalse(listed(all, "监督站内部记录"));

        LocalLightActivity station = highlights(USER).get();
        // Rejecting happens from the 待审核 tab of the quality page, where the new post sits.
        review(tab(station, false, 1), "监理旁站记录", "驳回");
        waitFor(() -> "驳回成功".equals(lastToast()));
        // Status "3" matches the index of the 未通过 tab.
        assertEquals("3", server.store().find("highlights", "title", "监理旁站记录").get("status").getAsString());
        row(tab(station, false, 3), "监理旁站记录");
    }

    /** A long press on the photo asks to delete it, without opening the full image too. */
    @Test
    public void longPressOnPhotoOnlyAsksToDelete() {
        LocalLightActivity screen = highlights(USER).get();
        click(screen, R.id.iv_add);
        AddLightActivity form = open(nextScreen());
        type(form, R.id.edt_desc, "照片删掉重选");
        addPhoto(form);
        hold(((ViewGroup) form.findViewById(R.id.ll_photo_list)).getChildAt(0));
        // The short idle lets any click handler that follows the long press run, so a started
        // image screen would show up below.
        idle(100);
        assertNull("no full image over the question", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除?", shadowOf(ask).getMessage().toString());
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        click(form, R.id.tv_send);
        // Sending then fails for lack of a photo, which proves that confirming the dialog removed
        // it.
        assertEquals("请上传一张图片！", lastToast());
    }
}
