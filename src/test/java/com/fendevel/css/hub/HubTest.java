package com.fendevel.css.hub;

import com.fendevel.css.AppTestBase;
import com.fendevel.css.base.project.ManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A project's hub leads to its modules. */
@RunWith(RobolectricTestRunner.class)
public class HubTest extends AppTestBase {

    @Test
    public void projectOpensItsHubWithModules() {
        ManagementActivity hub = hub("滨海大道综合管廊工程");
        // the tiles show their names: 现场交互 is tile 8
        clickText(hub, "现场交互");
        assertEquals("com.fendevel.css.releaseManagement.ReleaseTaskActivity", nextScreen().getComponent().getClassName());
    }
}
