/*
 * Drives the settings screen and its two sub-screens from the desktop. Spinner choices, the alarm
 * switch and its checks are written to shared preferences as soon as they change, and the log
 * limits also reach Logger. The save-path browser lists child folders and refuses one that has
 * gone. It returns the chosen path as an activity result, which settings then saves. The server
 * list adds entries through a dialog that checks for duplicates, empty fields, a semicolon and a
 * cap of eight, and it deletes by long press.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.wsxnvs.service.AlarmService;
import com.google.wsxnvs.tools.Logger;

import java.io.File;

import org.junit.Test;

public class SettingsTest extends AppHost {

    /**
     * Desktop item 3 opens settings; the 600 ms idle lets the screen settle before any control is
     * changed.
     */
    static SettingsActivity openSettings(DeskTopActivity desk) {
        tapDesktop(desk, 3);
        SettingsActivity a = follow(SettingsActivity.class);
        idleFor(600);
        return a;
    }

    /**
     * A Spinner reports its new selection through a posted callback, so idle() is needed before
     * the stored value can be checked.
     */
    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        idle();
    }

    private static void addServer(ServerListActivity a, String addr) {
        addServer(a, addr, "guest123");
    }

    /**
     * Opens the add dialog, fills address, port 9901, user guest and the password in field order,
     * then presses the positive button.
     */
    private static void addServer(ServerListActivity a, String addr, String pswd) {
        a.findViewById(R.id.IMGBTN_RIGHTBTN).performClick();
        idleFor(200);
        AlertDialog dlg = dialog();
        String[] values = {addr, "9901", "guest", pswd};
        int[] ids = {R.id.EDIT_ADDIP, R.id.EDIT_ADDPORT, R.id.EDIT_ADDUSER, R.id.EDIT_ADDPSWD};
        for (int i = 0; i < 4; i++) ((android.widget.EditText) dlg.findViewById(ids[i])).setText(values[i]);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void eachSettingIsSavedAtOnce() {
        SettingsActivity a = openSettings(loginToDesktop());
        // Positions map to stored values: time limit index 0 stores 300, log days index 1 stores 3
        // and log count index 0 stores 100, while picture format, record format and play mode
        // store the index itself.
        select(a, R.id.SPINNER_PICFRT, 1);
        select(a, R.id.SPINNER_RECFRT, 1);
        select(a, R.id.SPINNER_RECTIMELIM, 0);
        select(a, R.id.SPINNER_PLAYMODE, 1);
        select(a, R.id.SPINNER_LOGTIMELIM, 1);
        select(a, R.id.SPINNER_LOGMAXNUM, 0);
        // The sound check stays disabled until the alarm switch is turned on.
        assertFalse(a.findViewById(R.id.CHECK_ALARMSOUND).isEnabled());
        a.findViewById(R.id.IMGBTN_ALARMSWITCH).performClick();
        a.findViewById(R.id.CHECK_ALARMSOUND).performClick();
        a.findViewById(R.id.CHECK_ALARMVIBRATE).performClick();

        SharedPreferences prefs = app().getSharedPreferences("SHAREDPREF", 0);
        assertEquals(1, prefs.getInt("PARAM_PICFRT", 0));
        assertEquals(1, prefs.getInt("PARAM_RECFRT", 0));
        assertEquals(300, prefs.getInt("PARAM_RECTMLMT", 0));
        assertEquals(1, prefs.getInt("PARAM_PLYMODE", 0));
        assertEquals(3, prefs.getInt("PARAM_MAXSAVEDAYS", 0));
        assertEquals(100, prefs.getInt("PARAM_MAXSAVENUMB", 0));
        assertEquals(3, Logger.getLogMaxSaveDays());
        assertEquals(100, Logger.getLogMaxSaveNumb());
        assertTrue(prefs.getBoolean("PARAM_OPENALARM", false));
        assertTrue(prefs.getBoolean("PARAM_SOUND", false));
        assertTrue(prefs.getBoolean("PARAM_VIBRATE", false));
        // The vibrate choice is also held by the app object, and the alarm service run afterwards
        // sees alarms switched on.
        assertTrue(((MyApp) app()).isAlarmVibrate());
        runService(AlarmService.class);
        assertTrue(AlarmService.m_bOnAlarmService);
    }

    @Test
    public void savePathIsBrowsedCheckedAndSaved() {
        // DCIM/Camera gives DCIM one child to step into, while Movies stays empty.
        new File(root(), "DCIM/Camera").mkdirs();
        new File(root(), "Movies").mkdirs();
        DeskTopActivity desk = loginToDesktop();
        SettingsActivity settings = openSettings(desk);
        settings.findViewById(R.id.TEXT_PATHCFG).performClick();
        idleFor(200);
        Intent browse = nextActivity();
        SetPathActivity a = start(SetPathActivity.class, browse);
        ListView dirs = a.findViewById(R.id.LIST_CHILDDIRS);
        assertEquals("DCIM, Movies and the app's E-NVS", 3, dirs.getAdapter().getCount());
        int dcim = 0;
        while (!item(dirs.getAdapter(), dcim, "ItemTitle").equals("DCIM")) dcim++;
        clickRow(dirs, dcim);
        // Camera is the only child of DCIM, so it is row 0; the left button goes up one level, and
        // the shown path keeps a trailing slash.
        clickRow(dirs, 0);
        assertEquals("当前路径: " + root() + "/DCIM/Camera/", text(a, R.id.TEXT_CURPATH));
        a.findViewById(R.id.IMGBTN_LEFTBTN).performClick();
        idleFor(300);
        assertEquals("当前路径: " + root() + "/DCIM/", text(a, R.id.TEXT_CURPATH));

        // Camera is deleted while still listed: tapping it lists nothing and confirming there is
        // refused with a toast, while going back up to DCIM lets the confirm finish the browser.
        new File(root(), "DCIM/Camera").delete();
        clickRow(dirs, 0);
        assertEquals("a folder that has gone lists nothing", 0, dirs.getAdapter().getCount());
        a.findViewById(R.id.IMGBTN_RIGHTBTN).performClick();
        idleFor(300);
        assertEquals("路径不可用,请重新选择!", toast());
        a.findViewById(R.id.IMGBTN_LEFTBTN).performClick();
        idleFor(300);
        a.findViewById(R.id.IMGBTN_RIGHTBTN).performClick();
        idleFor(300);
        assertTrue(a.isFinishing());
        // Robolectric does not pass the browser's result back by itself, so it is handed to
        // settings here; the saved path has no trailing slash, while the label shows one.
        shadowOf(settings).receiveResult(browse, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        String path = root() + "/DCIM";
        assertEquals(path, app().getSharedPreferences("SHAREDPREF", 0).getString("PARAM_SAVEPATH", null));
        assertTrue(text(settings, R.id.TEXT_PATHCFG).endsWith("/"));

        // the refused folder left saving usable: a picture goes under the chosen one
        RealPlayActivity live = RealPlayTest.openLiveView(desk, 0);
        live.findViewById(R.id.IMGBTN_TAKEPIC).performClick();
        waitFor("the picture", () -> "抓拍成功，已存储".equals(toast()));
        // Pictures land under the chosen path in E-NVS/picture and then the device's folder.
        assertEquals(1, new File(path, "E-NVS/picture/1001_Gate").listFiles().length);
    }

    @Test
    public void serverListAddsWithItsChecksAndLongPressDeletes() {
        SettingsActivity settings = openSettings(loginToDesktop());
        settings.findViewById(R.id.TEXT_SRVCFG).performClick();
        idleFor(200);
        ServerListActivity a = follow(ServerListActivity.class);
        ListView list = a.findViewById(R.id.LIST_SRV);
        // One server is listed at the start; a long press on it, confirmed, removes it and leaves
        // the list empty.
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("the only server deleted leaves no row", 0, list.getAdapter().getCount());
        // Only the last add's toast is checked. A duplicate is refused, but host is accepted even
        // though localhost ends with it. Empty fields keep the dialog open. A semicolon in a value
        // is refused, and the stored PARAM_IPLIST puts ';' after each entry.
        addServer(a, "127.0.0.1");
        addServer(a, "localhost");
        assertEquals("服务器添加成功", toast());
        assertEquals(2, list.getAdapter().getCount());
        addServer(a, "localhost");
        assertEquals("该地址已经存在", toast());
        addServer(a, "host");
        assertEquals("the end of localhost is another address", "服务器添加成功", toast());
        addServer(a, "");
        assertEquals("请将信息填写完整", toast());
        assertTrue(dialog().isShowing());
        addServer(a, "server", "pass;word");
        assertEquals("不能包含字符 ;", toast());
        assertEquals(3, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("删除成功", toast());
        assertEquals("127.0.0.1;host;", app().getSharedPreferences("SHAREDPREF", 0).getString("PARAM_IPLIST", null));

        // The 2 kept servers plus host3 to host8 make 8, after which the add button only shows the
        // cap toast.
        for (int i = 3; i <= 8; i++) addServer(a, "host" + i);
        assertEquals(8, list.getAdapter().getCount());
        a.findViewById(R.id.IMGBTN_RIGHTBTN).performClick();
        idleFor(200);
        assertEquals("不能再新增,最多 8个", toast());
    }
}
