/*
 * Tests for the user and system logs. The log screen lists user entries newest first and the
 * system tab starts empty. Logger prunes entries both by count and by age. Each entry appears in
 * the arrays as a time line followed by a text line.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.google.wsxnvs.tools.Logger;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class LogTest extends AppHost {

    @Test
    public void userAndSystemTabsListNewestFirst() {
        DeskTopActivity desk = loginToDesktop();
        // Written after the login entry, so the list shows "second" first and the login entry
        // second.
        Logger.userLogWrite("second");
        tapDesktop(desk, 4);
        LogListActivity a = follow(LogListActivity.class);
        ListView user = a.findViewById(R.id.LIST_USERLOGLIST);
        assertEquals(2, user.getAdapter().getCount());
        assertEquals("second", item(user.getAdapter(), 0, "content"));
        assertEquals("User login: [guest]", item(user.getAdapter(), 1, "content"));
        // The system log is empty, so opening the screen shows this toast.
        assertEquals("无日志记录", toast());
        assertEquals(0, ((ListView) a.findViewById(R.id.LIST_SYSTLOGLIST)).getAdapter().getCount());

        a.findViewById(R.id.TEXT_LOGTAB2).performClick();
        assertEquals(1, a.getTabHost().getCurrentTab());
        assertEquals("系统日志", text(a, R.id.TEXT_DEVTITLE));
    }

    @Test
    public void loggerPrunesByCountAndByDays() throws Exception {
        Logger.setLogMaxSaveNumb(10000);
        for (int i = 0; i < 300; i++) Logger.systLogWrite("entry " + i);
        // The limit is raised first so all 300 entries are written, then lowered to 100. The next
        // read keeps 100 less 10, which is 90 entries or 180 lines. 300 - 90 = 210, so "entry 210"
        // is the first text kept.
        Logger.setLogMaxSaveNumb(100);
        String[] kept = Logger.systLogRead();
        assertEquals("the limit less 10 entries stay", 180, kept.length);
        assertEquals("entry 210", kept[1]);
        assertEquals("entry 299", kept[179]);

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        try (FileWriter w = new FileWriter(new File(root(), "E-NVS/log_user_s.txt"))) {
            // Writes the file directly with one entry 5 days old and one 1 day old, each as a time
            // line then a text line. With a 3-day limit, only the newer entry's two lines remain.
            w.write(f.format(new Date(now - 5 * day)) + "\nold\n" + f.format(new Date(now - day)) + "\nnew\n");
        }
        Logger.setLogMaxSaveDays(3);
        String[] user = Logger.userLogRead();
        assertEquals(2, user.length);
        assertEquals("new", user[1]);
    }
}
