/*
 * Tests the exit screen reached by pressing back on the launcher. It covers the list of the
 * publisher's apps loaded from a local stub server, taps on a row and on the yes and no buttons,
 * and the case where no server answers. @Before empties the shared app cache so each test starts
 * without one, and @After stops the server if a test left it running.
 */
package com.sollario.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.util.AppConfig;

import java.io.File;
import java.util.ArrayList;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {

    private AppServer server;

    @Before
    public void noAppsCachedYet() {
        // A new list is assigned because the static cache outlives each test's activities within
        // the process.
        AppConfig.cachedApps = new ArrayList<>();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The exit screen, opened by back on the launcher. */
    private static Activity openExit() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        return TestSupport.startNext(splash);
    }

    @Test
    public void listsThePublishersAppsAndOpensOneWhenTapped() throws Exception {
        // The port comes from the appserver.port system property and the served rows from the stub
        // file.
        server = AppServer.start(Integer.getInteger("appserver.port"), new File("stubs/appserver/apps.tsv"));
        Activity exit = openExit();
        final RecyclerView list = (RecyclerView) exit.findViewById(R.id.rvAppList);
        // Names and icons arrive asynchronously, so this waits until both rows are laid out and
        // the second row's icon has a drawable.
        TestSupport.waitFor(() -> list.getChildCount() == 2
                && ((ImageView) list.getChildAt(1).findViewById(R.id.ivAppIcon)).getDrawable() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Photo Frames", ((TextView) list.getChildAt(0).findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Night Clock", ((TextView) list.getChildAt(1).findViewById(R.id.tvAppName)).getText().toString());

        // Tapping the second row starts a VIEW intent carrying that app's link.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://appserver.example/apps/night-clock", opened.getDataString());
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(exit.isFinishing());

        // With the server gone, reopening still shows two rows, so the list has to come from what
        // the first load kept in memory.
        server.stop();
        server = null;
        exit = openExit();
        TestSupport.idle();
        assertEquals(2, ((RecyclerView) exit.findViewById(R.id.rvAppList)).getChildCount());
        // No goes back to the launcher screen.
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownLeavesTheListHidden() throws Exception {
        Activity exit = openExit();
        // Without a server the request fails. The test waits for a log entry under the tag
        // "Error", then expects the list hidden and the screen still open.
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("Error").isEmpty());
        assertEquals(View.GONE, exit.findViewById(R.id.rvAppList).getVisibility());
        assertFalse(exit.isFinishing());
    }
}
