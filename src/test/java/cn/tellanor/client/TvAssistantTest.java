/*
 * Exercises the TV assistant screen against a local TV receiver: listing saved devices from the
 * database, searching for new ones, connecting on click and sending gamepad presses to the box.
 * Saved devices are rows whose type joins an address, a port, the user id and a name with "._",
 * and tests write such rows before the screen starts. Network work runs on background threads, so
 * tests poll with short real sleeps while idling the main looper. tearDown drops the shared
 * connection before stopping the receiver, so one test's link does not carry into the next.
 */
package cn.tellanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.tellanor.client.activities.GameHandleActivity;
import cn.tellanor.client.activities.TvAssistantActivity;
import cn.tellanor.client.entity.JmDnsTypeEntity;
import cn.tellanor.client.utils.ConnectionManager;
import cn.tellanor.client.utils.DatabaseConfig;
import cn.tellanor.client.utils.ServerConfig;
import cn.tellanor.client.utils.UserSession;
import stubs.tv.TvReceiver;

@RunWith(RobolectricTestRunner.class)
public class TvAssistantTest {

    private Context context;
    private TvReceiver tv;
    private FinalDb db;
    private String userId;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The receiver answers searches with this name, which searchFindsTheBoxAndSavesIt expects
        // back in the saved row.
        tv = TvReceiver.start(0, 0, "客厅电视");
        db = FinalDb.create(context, DatabaseConfig.DATABASE_NAME);
        // Rows built with this id belong to the current user; the screen lists saved rows by it.
        userId = String.valueOf(UserSession.getInstance(context).getUserId());
    }

    @After
    public void tearDown() {
        ConnectionManager.getInstance().disconnect();
        tv.stop();
    }

    private void saveRow(String type) {
        JmDnsTypeEntity row = new JmDnsTypeEntity();
        row.setUserid(userId);
        row.setType(type);
        db.save(row);
    }

    private void pointSearchAt(int port) {
        // The screen searches the address held in this preference, so it must be set before start
        // or before a re-search.
        context.getSharedPreferences("set_xml_20150730", 0).edit().putString("tv_search_addr", "127.0.0.1:" + port).commit();
    }

    /** Waits until the list holds n rows, running the main looper meanwhile. */
    private ListView waitForRows(TvAssistantActivity activity, int n) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.listview_dev);
        // Polls up to 60 times at 50 ms, about three seconds, and returns the list even when fewer
        // rows arrived, leaving the check to the caller.
        for (int i = 0; i < 60 && list.getAdapter().getCount() < n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private TvAssistantActivity start() {
        pointSearchAt(1); // nothing answers there
        return Robolectric.buildActivity(TvAssistantActivity.class).setup().get();
    }

    @Test
    public void savedDevicesAreListed() throws Exception {
        // Only the saved row is listed, since search goes to a dead port, and the research-status
        // area is visible meanwhile.
        saveRow("/127.0.0.1._" + tv.gamepadPort() + "._" + userId + "._书房电视");
        TvAssistantActivity activity = start();
        ListView list = waitForRows(activity, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_research_status).getVisibility());
    }

    @Test
    public void researchWithASavedBoxFindsTheNewBoxAndListsBoth() throws Exception {
        // The saved box points at port 1; the search address moves to the receiver only after the
        // first listing, so the re-search adds the receiver as a second row.
        saveRow("/127.0.0.1._1._" + userId + "._书房盒子");
        TvAssistantActivity activity = start();
        waitForRows(activity, 1);
        pointSearchAt(tv.searchPort());
        View research = activity.findViewById(R.id.btn_research_search);
        assertTrue(research.isShown() && research.isEnabled());
        research.performClick();
        assertEquals(2, waitForRows(activity, 2).getAdapter().getCount());
        // The real sleep lets the search thread end, and idling two seconds of looper time runs
        // its delayed posts; the research button must still be shown afterwards.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(research.isShown());
    }

    @Test
    public void savedNameWithUnderscoreComesBackWhole() throws Exception {
        // The name after the user id contains underscores; the row shows it whole, then two spaces
        // and the address.
        saveRow("/127.0.0.1._" + tv.gamepadPort() + "._" + userId + "._Living_Room");
        ListView list = waitForRows(start(), 1);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name_tv);
        assertEquals("Living_Room  127.0.0.1", row.getText().toString());
    }

    @Test
    public void malformedSavedRowListsNothingAndKeepsSearching() throws Exception {
        // A row with only address and port is not listed, so waitForRows just times out; the
        // loading view stays up because search goes on.
        saveRow("/127.0.0.1._9527");
        TvAssistantActivity activity = start();
        waitForRows(activity, 1);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview_dev)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_search_loading).getVisibility());
    }

    @Test
    public void searchFindsTheBoxAndSavesIt() throws Exception {
        pointSearchAt(tv.searchPort());
        // Search points at the receiver and no row is saved beforehand, so the found box is both
        // listed and saved in the same row format.
        TvAssistantActivity activity = Robolectric.buildActivity(TvAssistantActivity.class).setup().get();
        ListView list = waitForRows(activity, 1);
        assertEquals(1, list.getAdapter().getCount());
        List<JmDnsTypeEntity> rows = db.findAll(JmDnsTypeEntity.class);
        assertEquals("/127.0.0.1._" + tv.gamepadPort() + "._" + userId + "._客厅电视", rows.get(0).getType());
    }

    @Test
    public void clickConnectsAndGamepadPressReachesTheBox() throws Exception {
        saveRow("/127.0.0.1._" + tv.gamepadPort() + "._" + userId + "._客厅电视");
        TvAssistantActivity activity = start();
        ListView list = waitForRows(activity, 1);
        // Clicking connects at once and sets the shared ServerConfig port to the saved one; the
        // two-button panel appears later, so it is polled for up to five seconds.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(ConnectionManager.getInstance().isConnected());
        assertEquals(tv.gamepadPort(), ServerConfig.port);
        View twoButtons = activity.findViewById(R.id.rlayout_main_twobtn);
        for (int i = 0; i < 100 && twoButtons.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, twoButtons.getVisibility());
        activity.findViewById(R.id.btn_start_gamepad).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameHandleActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<GameHandleActivity> pad = Robolectric.buildActivity(GameHandleActivity.class, next).setup();
        View padView = ((ViewGroup) pad.get().findViewById(R.id.rl_all)).getChildAt(0);
        // Laying the pad view out at 1000 by 500 fixes where the touch point (850, 375) falls; one
        // down and up there must arrive at the box as two key lines.
        padView.layout(0, 0, 1000, 500);
        long t = SystemClock.uptimeMillis();
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 850, 375, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 850, 375, 0));
        // The receiver records keys on its own thread; up to 2.5 seconds are allowed.
        for (int i = 0; i < 50 && tv.keys.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("key 4096 down", tv.keys.get(0));
        assertEquals("key 4096 up", tv.keys.get(1));

        // Stopping the pad screen disconnects, and restarting it reconnects.
        pad.pause().stop();
        assertFalse(ConnectionManager.getInstance().isConnected());
        pad.restart().resume();
        assertTrue(ConnectionManager.getInstance().isConnected());
    }

    @Test
    public void aConnectedBoxStaysConnectedWhenTheScreenComesBack() throws Exception {
        saveRow("/127.0.0.1._" + tv.gamepadPort() + "._" + userId + "._客厅电视");
        pointSearchAt(1);
        ActivityController<TvAssistantActivity> controller = Robolectric.buildActivity(TvAssistantActivity.class).setup();
        ListView list = waitForRows(controller.get(), 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A full pause-to-resume cycle keeps the link, and the status line still shows the box
        // name.
        controller.pause().stop().restart().resume();
        assertTrue(ConnectionManager.getInstance().isConnected());
        assertEquals("客厅电视", ((TextView) controller.get().findViewById(R.id.tv_match_status)).getText().toString());
    }

    @Test
    public void gamepadIsRefusedAfterTheLinkDrops() throws Exception {
        saveRow("/127.0.0.1._" + tv.gamepadPort() + "._" + userId + "._客厅电视");
        // The second row points at port 1 on another address; clicking it after the first leaves
        // no working link, so the gamepad button opens nothing and toasts the failure text.
        saveRow("/127.0.0.2._1._" + userId + "._坏电视");
        TvAssistantActivity activity = start();
        ListView list = waitForRows(activity, 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        activity.findViewById(R.id.btn_start_gamepad).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(context.getString(R.string.enter_hanlder_fail_text), ShadowToast.getTextOfLatestToast());
    }
}
