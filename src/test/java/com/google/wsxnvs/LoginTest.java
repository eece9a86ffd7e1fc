/*
 * Login screen tests. Saved servers live in the "SHAREDPREF" preferences as ';'-separated strings,
 * matched up by position. Launching shows a welcome dialog and a spinner of saved servers, and
 * starts AppOnService. A successful login saves the server, prunes old log entries, starts
 * AlarmService when alarms are on, and stores the user name. With saving the password turned off,
 * that server's saved entry is removed. Other tests check the field checks and the toast for each
 * server error.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import com.google.wsxnvs.service.AlarmService;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.Logger;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LoginTest extends AppHost {

    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Drains the queue of started services and returns their class names in start order, so a
        // later call sees only newer starts.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }

    /** 127.0.0.1 (guest, port 9901) and localhost (admin, port 9902), as a login saves them. */
    private static void saveTwoServers() {
        // The four lists line up by position: position 0 holds the first server's address, port,
        // user and password.
        app().getSharedPreferences("SHAREDPREF", 0).edit().putString("PARAM_IPLIST", "127.0.0.1;localhost;")
                .putString("PARAM_PORTLIST", "9901;9902;").putString("PARAM_USERLIST", "guest;admin;")
                .putString("PARAM_PSWDLIST", "a;b;").commit();
    }

    @Test
    public void launcherShowsLoginWelcomeAndSavedServers() {
        saveTwoServers();
        NVSClientActivity a = login("", "", "", "", "");
        assertEquals("欢迎使用示例视频监控^_^", shadowOf(dialog()).getMessage().toString());
        Spinner servers = a.findViewById(R.id.SPINNER_SRVADDR);
        // A placeholder entry comes first, followed by both saved servers. Selecting position 2
        // fills in the port and user of the second saved server.
        assertEquals(3, servers.getCount());
        assertEquals("新服务器地址...", servers.getItemAtPosition(0));
        assertEquals("localhost", servers.getItemAtPosition(2));
        servers.setSelection(2);
        idle();
        assertEquals("9902", text(a, R.id.EDIT_PORT));
        assertEquals("admin", text(a, R.id.EDIT_USERNAME));
        assertTrue(startedServices().contains(AppOnService.class.getName()));
    }

    @Test
    public void loginSavesServerPrunesLogsAndStartsAlarms() throws Exception {
        // Alarms are turned on, so the login must start AlarmService.
        app().getSharedPreferences("SHAREDPREF", 0).edit().putBoolean("PARAM_OPENALARM", true).commit();
        File dir = new File(root(), "E-NVS");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "log_user_s.txt"))) {
            // An old entry is written directly to the log file. After login, only the new login
            // entry's time and text lines remain.
            w.write("2000-01-01 10:00:00\nUser login: [old]\n");
        }
        login("127.0.0.1", "9901", "guest", "guest123", "8888");
        follow(DeskTopActivity.class);

        SharedPreferences prefs = app().getSharedPreferences("SHAREDPREF", 0);
        // Starting with nothing saved, each list holds just this server, followed by ';'.
        assertEquals("127.0.0.1;", prefs.getString("PARAM_IPLIST", null));
        assertEquals("guest123;", prefs.getString("PARAM_PSWDLIST", null));
        String[] log = Logger.userLogRead();
        assertEquals(2, log.length);
        assertEquals("User login: [guest]", log[1]);
        assertTrue(startedServices().contains(AlarmService.class.getName()));
        assertEquals("guest", ((MyApp) app()).getUsername());
    }

    @Test
    public void unsavedPasswordLeavesTheOtherServersWithNoBlankOne() {
        saveTwoServers();
        NVSClientActivity a = login("", "", "", "", "");
        ((android.widget.CheckBox) a.findViewById(R.id.CHECH_SAVEPSWD)).setChecked(false);
        // With save-password off, logging in to the first saved server removes its entry.
        // Addresses and passwords both shrink to the second server's single item, with no empty
        // slot.
        type(a, R.id.EDIT_SRVADDR, "127.0.0.1");
        type(a, R.id.EDIT_PORT, "9901");
        type(a, R.id.EDIT_USERNAME, "guest");
        type(a, R.id.EDIT_PASSWORD, "guest123");
        a.findViewById(R.id.BTN_LOGIN).performClick();
        follow(DeskTopActivity.class);
        SharedPreferences prefs = app().getSharedPreferences("SHAREDPREF", 0);
        assertEquals("localhost;", prefs.getString("PARAM_IPLIST", null));
        assertEquals("b;", prefs.getString("PARAM_PSWDLIST", null));
    }

    @Test
    public void emptyFieldsAndBadPortAreRefused() {
        NVSClientActivity a = login("", "9901", "guest", "guest123", "");
        // The checks run in order: address, empty port, non-digit port, overlong port, empty
        // password. Each stops the login with its own toast.
        assertEquals("请输入服务器地址", toast());
        type(a, R.id.EDIT_SRVADDR, "127.0.0.1");
        type(a, R.id.EDIT_PORT, "");
        a.findViewById(R.id.BTN_LOGIN).performClick();
        assertEquals("请输入端口号", toast());
        type(a, R.id.EDIT_PORT, "99o1");
        a.findViewById(R.id.BTN_LOGIN).performClick();
        assertEquals("端口号输入错误", toast());
        // Eleven digits are outside the int range, so this is refused like a port with a letter in
        // it.
        type(a, R.id.EDIT_PORT, "99999999999");
        a.findViewById(R.id.BTN_LOGIN).performClick();
        assertEquals("more digits than an int holds", "端口号输入错误", toast());
        type(a, R.id.EDIT_PORT, "9901");
        type(a, R.id.EDIT_PASSWORD, "");
        a.findViewById(R.id.BTN_LOGIN).performClick();
        assertEquals("用户名和密码不能为空", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void serverErrorCodesGiveTheirToasts() {
        // Each case holds the port, user, password, check code and expected toast. Only the last
        // case uses the other port.
        String[][] cases = {
            {"9901", "guest", "wrong", "", "用户名或者密码错误"},
            {"9901", "guest", "guest123", "1234", "验证码错误"},
            {"9901", "newbie", "newbie123", "", "用户没有激活"},
            {"9901", "former", "former123", "", "用户过期"},
            {"9902", "guest", "guest123", "", "登录设备失败，错误码 -1"},
        };
        for (String[] c : cases) {
            login("127.0.0.1", c[0], c[1], c[2], c[3]);
            // The server's answer arrives later, so waitFor runs the looper until the toast
            // matches. Each case logs in from a new launcher activity.
            waitFor(c[4], () -> c[4].equals(toast()));
        }
        // None of the failures may start an activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
