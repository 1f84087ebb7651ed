package com.fendevel.css.hub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fendevel.R;
import com.fendevel.css.AppTestBase;
import com.fendevel.css.MainActivity;
import com.fendevel.css.base.details.CompanyDeatils;
import com.fendevel.css.ui.ProjectRelatedPersonnel;
import com.fendevel.css.ui.Relatedparty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The parties of a project and their staff, and a party's company details. */
@RunWith(RobolectricTestRunner.class)
public class PartiesTest extends AppTestBase {

    /** The row of a list (the view right under the AdapterView) that shows the text. */
    private static View row(Activity activity, String text) {
        waitFor(() -> shows(activity, text));
        View v = find(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Whether a row of the list (scrolled to, if need be) shows the text. */
    private static boolean listed(Activity activity, int listId, String text) {
        AdapterView<?> list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    /** 相关单位 on the project's row of the home screen's project list. */
    private static Relatedparty parties(String project) {
        MainActivity main = home();
        click(main, R.id.iv_list);
        tap(row(main, project).findViewById(R.id.rl_about_company));
        Relatedparty parties = open(nextScreen());
        waitFor(() -> shows(parties, "施工单位:滨海建工集团有限公司"));
        return parties;
    }

    /** The right side of a party's row opens its company details. */
    private static CompanyDeatils company(String party) {
        Relatedparty parties = parties("滨海大道综合管廊工程");
        tap(row(parties, party).findViewById(R.id.rl_right));
        return open(nextScreen());
    }

    @Test
    public void partyStaffAreListedAndCalled() {
        Relatedparty parties = parties("滨海大道综合管廊工程");
        assertTrue(shows(parties, "监理单位:华南工程监理有限公司"));
        clickText(parties, "施工单位:滨海建工集团有限公司");
        ProjectRelatedPersonnel staff = open(nextScreen());
        waitFor(() -> shows(staff, "周杰"));
        assertTrue(shows(staff, "13800000403"));
        clickText(staff, "周杰");
        Intent call = nextScreen();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000403", call.getDataString());
    }

    @Test
    public void staffNotYetApprovedIsLeftOut() {
        Relatedparty parties = parties("滨海大道综合管廊工程");
        clickText(parties, "施工单位:滨海建工集团有限公司");
        ProjectRelatedPersonnel staff = open(nextScreen());
        waitFor(() -> shows(staff, "周杰"));
        // 吴婷 of the same unit is in the project but not approved
        assertFalse(shows(staff, "吴婷"));
    }

    @Test
    public void companyDetailsShowItsProfileProjectsAndPeople() {
        CompanyDeatils company = company("监理单位:华南工程监理有限公司");
        waitFor(() -> shows(company, "监理公司"));
        assertTrue(shows(company, "华南工程监理有限公司") && shows(company, "200 人"));
        waitFor(() -> shows(company, "0755-80000002"));
        assertTrue(shows(company, "甲级工程监理资质"));

        click(company, R.id.details_project);
        waitFor(() -> listed(company, R.id.comdetails_frag_listView1, "滨海大道综合管廊工程"));
        click(company, R.id.details_employee);
        waitFor(() -> listed(company, R.id.lv_company_people, "孙浩"));
        assertTrue(listed(company, R.id.lv_company_people, "赵敏"));
        // fewer than a page: the list ends
        assertTrue(shows(company.findViewById(R.id.lv_company_people), "没有更多数据了"));
    }
}
