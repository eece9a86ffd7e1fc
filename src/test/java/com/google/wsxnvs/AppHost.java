/*
 * Shared base for the Robolectric tests. Before each test, it mounts a fake SD card with free
 * space and clears static state that would otherwise carry over between tests. After each test, it
 * clears the run flags of the app's services and pauses so their threads can notice. The static
 * helpers drive the app: they advance the main looper, open the activities and services the app
 * asked for, click dialogs, lists and fields, and log in to reach the desktop. Tests chain them,
 * for example loginToDesktop, then tapDesktop, then follow.
 */
package com.google.wsxnvs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.wsxnvs.service.AlarmService;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.service.AudioPlayService;
import com.google.wsxnvs.service.RealPlayService;
import com.google.wsxnvs.service.RecordPlayService;
import com.google.wsxnvs.tools.SDGetter;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the tests: a mounted SD card with room on it, the window system's surface
 * callbacks, the looper, and following the intents that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    @Before
    public void mountAndStartFresh() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the storage root with 100000 blocks, 50000 of them free and available, so
        // free-space checks in the app pass.
        ShadowStatFs.registerStats(root(), 100000, 50000, 50000);
        // Robolectric keeps one class loader for all tests: start each as a new process would.
        Field stDev = SDGetter.class.getDeclaredField("stDev");
        stDev.setAccessible(true);
        stDev.set(null, null);
        AppOnService.m_Context = null;
    }

    @After
    public void stopThreads() throws Exception {
        AppOnService.m_bAppOnService = false;
        AlarmService.m_bOnAlarmService = false;
        RealPlayService.bPlay = false;
        RecordPlayService.bPlay = false;
        AudioPlayService.m_keep_running = false;
        // The pause gives the app's background threads time to see the cleared flags before the
        // next test starts.
        Thread.sleep(600);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static File root() {
        return Environment.getExternalStorageDirectory();
    }

    static void idle() {
        // Runs only tasks that are already due, without moving the looper's fake clock. idleFor
        // below also moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until cond holds, its clock keeping up with the app's own threads. */
    static void waitFor(String what, BooleanSupplier cond) {
        // Each pass moves the looper's fake clock forward by the real time since the last pass, so
        // delayed posts come due at about the pace the app's own threads keep. For example, a pass
        // that took 25 ms advances the clock by 25 ms. The condition is checked after each
        // advance, and the test fails after 15 s of real time.
        long last = System.currentTimeMillis(), end = last + 15000;
        while (true) {
            long now = System.currentTimeMillis();
            idleFor(now - last);
            last = now;
            if (cond.getAsBoolean()) return;
            if (now > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app starts, waited for. */
    static Intent nextActivity() {
        // The queue is peeked first, so the intent is only removed once one exists.
        waitFor("an activity to start", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens the next activity the app starts, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextActivity();
        assertNotNull(intent.getComponent());
        // The same intent is passed on, so its extras reach the opened activity. A different class
        // fails with both names in the message.
        if (!intent.getComponent().getClassName().equals(expected.getName()))
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        return start(expected, intent);
    }

    /** Runs the service the app has asked for (the next start of that class). */
    static <T extends Service> T runService(Class<T> cls) {
        Intent intent;
        // Started services of other classes ahead of the wanted one are removed and dropped.
        // Running out of queue fails the test, and the match gets create plus one start command
        // with flags 0 and start id 1.
        do {
            intent = shadowOf(app()).getNextStartedService();
            if (intent == null) fail(cls.getSimpleName() + " was not started");
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** The window system creating a surface view's surface. */
    static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Calls surfaceCreated on every registered callback with the fake holder. No
        // surfaceChanged call is made.
        for (SurfaceHolder.Callback cb : holder.getCallbacks())
            cb.surfaceCreated(holder);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        // Acts on the most recent dialog only, then idles so work posted by the click runs.
        dialog().getButton(button).performClick();
        idle();
    }

    /** The back key, as the activity gets it. */
    static void pressBack(Activity a) {
        // Only the key-down event is sent, and it goes straight to onKeyDown.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The value under key in a list row's data. */
    static Object item(android.widget.ListAdapter rows, int row, String key) {
        return ((java.util.Map<?, ?>) rows.getItem(row)).get(key);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void clickRow(ListView list, int pos) {
        // populateItems lays out the rows first, so the click reaches a real child view.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(pos);
        idle();
    }

    /** The login screen started by the launcher, filled in and submitted. */
    static NVSClientActivity login(String addr, String port, String user, String pwd, String code) {
        // Starts from the launcher intent, so it uses the activity declared as the launcher. It
        // returns without waiting for the login result, and callers use follow or toast for that.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        NVSClientActivity a = start(NVSClientActivity.class, launch);
        idle();
        type(a, R.id.EDIT_SRVADDR, addr);
        type(a, R.id.EDIT_PORT, port);
        type(a, R.id.EDIT_USERNAME, user);
        type(a, R.id.EDIT_PASSWORD, pwd);
        type(a, R.id.EDIT_CHECKCODE, code);
        a.findViewById(R.id.BTN_LOGIN).performClick();
        return a;
    }

    static DeskTopActivity loginToDesktop() {
        login("127.0.0.1", "9901", "guest", "guest123", "");
        // Fails unless these fixed credentials lead to DeskTopActivity.
        return follow(DeskTopActivity.class);
    }

    /** The desktop grid's item at index, tapped. */
    static void tapDesktop(DeskTopActivity desk, int index) {
        android.widget.GridView grid = desk.findViewById(R.id.GRID_DESKICON);
        // A fresh row view is built for the index and passed with the index as its id.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
        idle();
    }

    static File saveDir(String kind) {
        // The folder under the storage root where files of the given kind are saved.
        return new File(root(), "E-NVS/" + kind);
    }
}
