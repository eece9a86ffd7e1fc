/*
 * Desktop tests after logging in. They check the grid's item count, which activity each of the
 * first six items starts, the texts on the about screen, and logout. Logout is confirmed through
 * the back key and through the grid's seventh item. The tests then check the user log's last entry
 * and that LibAPI reports no devices.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.google.LibAPI;
import com.google.wsxnvs.tools.Logger;

import org.junit.Test;

public class DesktopTest extends AppHost {

    @Test
    public void gridOpensEachScreenAndAboutShowsTheVersion() {
        DeskTopActivity desk = loginToDesktop();
        // Seven items: positions 0 to 5 open the screens below, and position 6 is the logout used
        // in the next test.
        assertEquals(7, ((GridView) desk.findViewById(R.id.GRID_DESKICON)).getCount());
        Class<?>[] screens = {DeviceListActivity.class, RecDirListActivity.class, PicDirListActivity.class,
                SettingsActivity.class, LogListActivity.class, AboutActivity.class};
        Intent intent = null;
        for (int i = 0; i < screens.length; i++) {
            tapDesktop(desk, i);
            // Each intent is removed from the queue as it is checked. The last one, for
            // AboutActivity, is kept and opened to read its texts.
            intent = nextActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        AboutActivity about = start(AboutActivity.class, intent);
        assertEquals("视频监控", text(about, R.id.TEXT_ABOUT_APPNAME));
        assertEquals("版本：1.0", text(about, R.id.TEXT_ABOUT_VERSIONNAME));
        assertEquals("日期：2013/11/22", text(about, R.id.TEXT_ABOUT_RELEASEDATE));
    }

    @Test
    public void logoutAsksThenLogsOutAndBackAsksTheSame() {
        DeskTopActivity desk = loginToDesktop();
        pressBack(desk);
        assertEquals("确定注销登录吗", org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
        // The negative button must leave the desktop open. Grid item 6 then brings up a
        // confirmation whose positive button finishes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(desk.isFinishing());

        tapDesktop(desk, 6);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(desk.isFinishing());
        // Polled with waitFor rather than read once, letting the looper and the app's threads run
        // until the entry appears.
        waitFor("the logout entry", () -> {
            String[] log = Logger.userLogRead();
            return log != null && log[log.length - 1].equals("User logout: [guest]");
        });
        int[] count = new int[8];
        LibAPI.GetDeviceList(count, 0);
        // Once logged out, the device list call must report a count of 0 in its first slot.
        assertEquals("the session is over", 0, count[0]);
    }
}
