/*
 * Walks from the home screen's contact list to a contact's page and on to the screens it links:
 * bidding details reached through past projects, their attachments and a unit's company page, and
 * the evaluation history. person and bidding each wait until their screen shows its expected text
 * before returning, and listed checks a list by building its rows from the adapter. The attachment
 * test compares the view intent and the served file with records in the fake server's store.
 */
package com.fendevel.css.hub;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.addresslist.OtherHistoryProject;
import com.fendevel.css.addresslist.PersonDetail;
import com.fendevel.css.base.details.BiddingDetails_select;
import com.fendevel.css.base.details.CompanyDeatils;
import com.fendevel.css.enclosure.EnclosureActivity;
import com.fendevel.css.ui.HistoricalEvaluation;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reached from a contact's page: a bidding project and its attachments, and the contact's evaluations. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest extends AppTestBase {

    /** 通讯录 → a friend's page, once loaded. */
    private static PersonDetail person(String name) {
        MainActivity main = home();
        click(main, R.id.rl_addresslist);
        clickText(main, name);
        PersonDetail person = open(nextScreen());
        // The condition needs both the heading and the contact's name before the page is returned.
        waitFor(() -> shows(person, "历史评价") && shows(person, name));
        return person;
    }

    /** 历史项目 → a project row → its bidding details, once loaded. */
    private static BiddingDetails_select bidding() {
        PersonDetail person = person("刘洋");
        click(person, R.id.rl_history_project);
        OtherHistoryProject projects = open(nextScreen());
        clickText(projects, "滨海大道综合管廊工程");
        BiddingDetails_select bidding = open(nextScreen());
        waitFor(() -> shows(bidding, "滨海大道综合管廊二期监理"));
        return bidding;
    }

    /** Whether a row of the list (scrolled to, if need be) shows the text. */
    private static boolean listed(Activity activity, int listId, String text) {
        AdapterView<?> list = activity.findViewById(listId);
        // A list whose adapter is not set yet counts as not showing the text, so the check can be
        // polled before the data arrives.
        if (list.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds each row fresh, so rows scrolled off screen are
            // checked as well.
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void biddingProjectShowsItsUnitsAndAttachments() {
        BiddingDetails_select bidding = bidding();
        assertTrue(shows(bidding, "860万"));
        assertTrue(shows(bidding, "华南工程监理有限公司") && shows(bidding, "滨海建工集团有限公司"));
        assertTrue(shows(bidding, "安全人数 2 人,"));
        assertTrue(listed(bidding, R.id.pro_select_details_listView, "华南工程监理有限公司"));

        clickText(bidding, "相关附件");
        EnclosureActivity attachments = open(nextScreen());
        GridView grid = attachments.findViewById(R.id.enclosure_document);
        // Exactly two attachment cells must appear; the first is checked to be reachable before it
        // is clicked at position 0 with id 0.
        waitFor(() -> grid.getChildCount() == 2);
        assertReachable(grid.getChildAt(0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = nextScreen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        JsonObject tender = server.store().find("tenders", "name", "招标文件.pdf");
        // The view intent's data equals the tender record's "mime" field. The file served there is
        // decoded as ISO-8859-1, one character per byte, so the "%PDF" signature is matched on the
        // raw bytes.
        assertEquals(tender.get("mime").getAsString(), view.getDataString());
        assertTrue(new String(server.file(view.getDataString()), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void biddingPartyOpensItsCompany() {
        BiddingDetails_select bidding = bidding();
        // project_select_lay2 must open the company page of 华南工程监理有限公司.
        click(bidding, R.id.project_select_lay2);
        CompanyDeatils company = open(nextScreen());
        waitFor(() -> shows(company, "监理公司"));
        assertTrue(shows(company, "华南工程监理有限公司"));
    }

    @Test
    public void contactsEvaluationsGivenAndReceived() {
        PersonDetail person = person("刘洋");
        click(person, R.id.rl_history_evaluate);
        HistoricalEvaluation history = open(nextScreen());
        // 我的评价: what 刘洋 gave
        waitFor(() -> listed(history, R.id.history_evaluation_listView2, "现场管理规范。"));
        assertTrue(listed(history, R.id.history_evaluation_listView2, "周杰"));
        // history_evaluation_rb4 switches to the second list, history_evaluation_listView1, which
        // the next checks poll.
        click(history, R.id.history_evaluation_rb4);
        // 收到的评价: what 刘洋 received, not what I received
        waitFor(() -> listed(history, R.id.history_evaluation_listView1, "协调工作到位。"));
        assertTrue(listed(history, R.id.history_evaluation_listView1, "赵敏"));
        // This text must not appear among the evaluations 刘洋 received.
        assertFalse(listed(history, R.id.history_evaluation_listView1, "巡查认真，问题指出准确。"));
    }
}
