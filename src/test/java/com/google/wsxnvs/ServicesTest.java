/*
 * Checks two background services through Robolectric shadows, with notification id 0 as the slot
 * both tests read. With alarm, sound and vibration switched on in preferences, the alarm service
 * posts that notification, writes the system log, vibrates and starts a media player. Later alarms
 * reach a log list opened from the notification. The app-away service posts the notice only while
 * this process's importance is background, and removes it when the process returns to the
 * foreground.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.ListView;

import com.google.wsxnvs.service.AlarmService;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ServicesTest extends AppHost {

    private static NotificationManager notices() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the text extra of notification 0, or null when nothing is posted, which the waits use
     * to tell when a notice appears or goes.
     */
    private static String noticeText() {
        Notification n = shadowOf(notices()).getNotification(0);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void alarmsAreLoggedSignalledAndNoticedOrShownInTheOpenLog() {
        app().getSharedPreferences("SHAREDPREF", 0).edit().putBoolean("PARAM_OPENALARM", true)
                .putBoolean("PARAM_SOUND", true).putBoolean("PARAM_VIBRATE", true).commit();
        // Every media source reports a 500 ms duration so the player can prepare; the create
        // listener keeps each player so its state can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        loginToDesktop();
        runService(AlarmService.class);

        waitFor("the first alarm", () -> noticeText() != null);
        assertEquals("实时告警: 新告警:Gate(1001): Motion detected", noticeText());
        // Entry 1 of the system log holds the alarm text.
        assertEquals("Gate(1001): Motion detected", Logger.systLogRead()[1]);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // A vibration pattern of wait 100 ms, vibrate 200 ms, wait 100 ms, vibrate 200 ms.
        assertArrayEquals(new long[] {100, 200, 100, 200}, shadowOf(vibrator).getPattern());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        // The notification's pending intent opens the log list; started with that intent, the list
        // shows one row, and a second alarm must appear in it without reopening.
        Intent open = shadowOf(shadowOf(notices()).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(LogListActivity.class.getName(), open.getComponent().getClassName());
        LogListActivity log = start(LogListActivity.class, open);
        ListView syst = log.findViewById(R.id.LIST_SYSTLOGLIST);
        assertEquals(1, syst.getAdapter().getCount());
        waitFor("the second alarm in the open list", () -> syst.getAdapter().getCount() == 2);
        assertEquals("实时告警: 新告警:Gate(1001): Motion detected", noticeText());
    }

    @Test
    public void backgroundNoticeShowsWhileTheAppIsAway() {
        login("", "", "", "", "");
        runService(AppOnService.class);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // A process entry for this package with pid 1; its importance field is changed in place
        // later, and the second wait relies on the service reading it again.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(List.of(me));
        waitFor("the notice", () -> noticeText() != null);
        assertEquals("后台运行程序  - 视频监控", noticeText());
        Intent back = shadowOf(shadowOf(notices()).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(NVSClientActivity.class.getName(), back.getComponent().getClassName());

        // Back in the foreground, the notice must be cancelled.
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        waitFor("the notice to go", () -> noticeText() == null);
    }
}
