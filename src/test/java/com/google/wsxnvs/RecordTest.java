/*
 * Covers the recording folders and files and the playback screen. Static helpers find the file
 * list, read a row's text or checkbox through the adapter, delete checked rows with confirmation
 * and create empty files; the picture tests call them too, since both browsers use the same view
 * ids. The first test builds folders by hand and checks listing, select-all, the delete button's
 * enabled state and opening a file. The second records two real clips from the live view and walks
 * playback through pause, fast play, previous and next, the end-of-file tip, replay, seeking and
 * exit.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.LibAPI;
import com.google.wsxnvs.service.AudioPlayService;
import com.google.wsxnvs.service.RecordPlayService;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RecordTest extends AppHost {

    static ListView files(android.app.Activity a) {
        return a.findViewById(R.id.LIST_FILELIST);
    }

    /**
     * Reads the itemtext value of the adapter's row data rather than a drawn view, so the row need
     * not be on screen.
     */
    static String rowText(ListView list, int row) {
        return (String) item(list.getAdapter(), row, "itemtext");
    }

    /**
     * Inflates a fresh row view on each call; the checks on new views after clicks show that the
     * checked state lives behind the adapter, not in a view.
     */
    static CheckBox rowBox(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.CHECK_FILEITEM_SEL);
    }

    /** Taps the title's delete button and confirms. */
    static void deleteChecked(android.app.Activity a) {
        // The 200 ms idle lets the confirmation dialog appear before its positive button is
        // pressed; the toast shows the deletion reported success.
        a.findViewById(R.id.IMGBTN_FILEDELETE).performClick();
        idleFor(200);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("删除成功", toast());
    }

    static void touch(File f) throws Exception {
        f.getParentFile().mkdirs();
        f.createNewFile();
    }

    @Test
    public void recordFoldersAndFilesAreListedSelectedAndDeleted() throws Exception {
        File rec = saveDir("record");
        touch(new File(rec, "1001_Gate/a.dat"));
        touch(new File(rec, "1001_Gate/b.dat"));
        touch(new File(rec, "1002_Lobby/c.dat"));
        // A folder with no underscore and an empty folder are both left out: of four folders only
        // Gate and Lobby are listed, each shown by the part after the underscore.
        touch(new File(rec, "nounderscore/d.dat"));
        new File(rec, "1003_Yard").mkdirs();
        DeskTopActivity desk = loginToDesktop();
        tapDesktop(desk, 1);
        RecDirListActivity dirs = follow(RecDirListActivity.class);
        ListView list = files(dirs);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(rowText(list, i));
        assertEquals(Set.of("Gate", "Lobby"), shown);

        // Select-all ticks every row, and a second click clears them all; with nothing checked the
        // delete button is disabled.
        dirs.findViewById(R.id.CHECK_SELECTALL).performClick();
        assertTrue(rowBox(list, 0).isChecked() && rowBox(list, 1).isChecked());
        dirs.findViewById(R.id.CHECK_SELECTALL).performClick();
        assertFalse(dirs.findViewById(R.id.IMGBTN_FILEDELETE).isEnabled());
        // Row order follows the folder listing, so Lobby's row is found by its text.
        int lobby = rowText(list, 0).equals("Lobby") ? 0 : 1;
        rowBox(list, lobby).performClick();
        assertTrue(dirs.findViewById(R.id.IMGBTN_FILEDELETE).isEnabled());
        deleteChecked(dirs);
        assertFalse(new File(rec, "1002_Lobby").exists());
        assertEquals(1, files(dirs).getAdapter().getCount());

        clickRow(files(dirs), 0);
        RecFileListActivity gate = follow(RecFileListActivity.class);
        list = files(gate);
        assertEquals(2, list.getAdapter().getCount());
        // The name of row 1 is read before row 0 is deleted; it is then the only row, and clicking
        // it must pass its full path as recpath.
        String kept = rowText(list, 1);
        rowBox(list, 0).performClick();
        deleteChecked(gate);
        assertEquals(1, new File(rec, "1001_Gate").list().length);
        clickRow(files(gate), 0);
        Intent play = nextActivity();
        assertEquals(RecordPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(rec, "1001_Gate/" + kept).getPath(), play.getStringExtra("recpath"));
    }

    @Test
    public void playbackRunsPausesSeeksAndEndsEachFile() throws Exception {
        DeskTopActivity desk = loginToDesktop();
        RealPlayActivity live = RealPlayTest.openLiveView(desk, 0);
        // Two recordings of 2.6 s and then 4.6 s of real time, each stop followed by a 1 s wait
        // before the next step.
        for (int i = 0; i < 2; i++) {
            live.findViewById(R.id.IMGBTN_RECORD).performClick();
            idle();
            Thread.sleep(2600 + 2000 * i);
            live.findViewById(R.id.IMGBTN_RECORD).performClick();
            Thread.sleep(1000);
        }
        tapDesktop(desk, 1);
        RecDirListActivity dirs = follow(RecDirListActivity.class);
        clickRow(files(dirs), 0);
        RecFileListActivity list = follow(RecFileListActivity.class);
        clickRow(files(list), 0);
        RecordPlayActivity a = follow(RecordPlayActivity.class);
        createSurface(a.findViewById(R.id.SFV_RECORDPLAY));
        runService(RecordPlayService.class);
        SeekBar bar = a.findViewById(R.id.SEEKBAR_RECPLYPROG);
        // records of 3 s and 5 s, listed in the folder's own order
        int first = bar.getMax(), second = 8 - first;
        assertTrue(first == 3 || first == 5);
        assertEquals("[1/2]", text(a, R.id.TEXT_RECPLYINDEX));
        waitFor("progress", () -> bar.getProgress() == 1);
        // Time reads current/total as mm:ss, so with first = 3 it shows 00:01/00:03.
        assertEquals("00:01/00:0" + first, text(a, R.id.TEXT_RECPLTIME));

        a.findViewById(R.id.IMGBTN_RECPAUSEPLAY).performClick();
        assertEquals("暂停", text(a, R.id.TEXT_RECPLYINFO));
        // While paused, the library's play time must not advance across 1.1 s.
        int paused = LibAPI.getCurPlayTime();
        Thread.sleep(1100);
        assertEquals(paused, LibAPI.getCurPlayTime());
        a.findViewById(R.id.IMGBTN_RECPAUSEPLAY).performClick();
        a.findViewById(R.id.IMGBTN_RECSPEEDUP).performClick();
        assertEquals("快放", text(a, R.id.TEXT_RECPLYINFO));
        // Previous on the first file only shows a toast.
        a.findViewById(R.id.IMGBTN_RECPRIO).performClick();
        assertEquals("已经是第一个", toast());

        // switched while fast and paused: the next file plays at normal speed with its own total
        a.findViewById(R.id.IMGBTN_RECPAUSEPLAY).performClick();
        a.findViewById(R.id.IMGBTN_RECNEXT).performClick();
        waitFor("the second file", () -> text(a, R.id.TEXT_RECPLYINDEX).equals("[2/2]"));
        // The second file gets its own maximum, and fast play has to be chosen again.
        assertEquals(second, bar.getMax());
        waitFor("its progress", () -> bar.getProgress() == 1);
        a.findViewById(R.id.IMGBTN_RECSPEEDUP).performClick();
        assertEquals("快放", text(a, R.id.TEXT_RECPLYINFO));
        // At the end the tip layout shows and the time reads total/total; Next on the last file
        // only toasts, while Previous switches to file 1, hides the tip and plays on to its end.
        View end = a.findViewById(R.id.LAYOUT_FILEENDTIP);
        waitFor("the end of the second file", () -> end.getVisibility() == View.VISIBLE);
        assertEquals("00:0" + second + "/00:0" + second, text(a, R.id.TEXT_RECPLTIME));
        a.findViewById(R.id.BTN_FILEENDNEXT).performClick();
        assertEquals("已经是最后一个", toast());
        a.findViewById(R.id.IMGBTN_RECPRIO).performClick();
        waitFor("the first file", () -> text(a, R.id.TEXT_RECPLYINDEX).equals("[1/2]"));
        assertEquals(View.INVISIBLE, end.getVisibility());
        waitFor("the end of the first file", () -> end.getVisibility() == View.VISIBLE);

        // Replay hides the tip and unpauses; the seek listener is then driven by hand (start, set
        // to 1, stop), after which the library's time must read 1 s.
        a.findViewById(R.id.BTN_FILEENDREPLAY).performClick();
        waitFor("the replay", () -> end.getVisibility() == View.INVISIBLE && !RecordPlayService.bPause);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(1);
        seek.onStopTrackingTouch(bar);
        assertEquals(1, LibAPI.getCurPlayTime());

        // Sound is turned on and its service run, so the two-back exit has a running audio loop to
        // stop.
        a.findViewById(R.id.IMGBTN_RECSOUND).performClick();
        runService(AudioPlayService.class);
        pressBack(a);
        pressBack(a);
        waitFor("the exit", a::isFinishing);
        assertFalse("the sound stopped", AudioPlayService.m_keep_running);
    }
}
