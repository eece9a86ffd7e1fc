/*
 * Drives the picture browser end to end. Two real PNGs, a JPEG and a text file with a .png name
 * are written under the picture save folder, across two device folders. The test then logs in,
 * opens the folder list, deletes one folder and opens the other's thumbnail grid. It checks that
 * the bad file is deleted and never passed to the viewer, and deletes a picture by long press.
 * Finally it opens the viewer on the second of the two left and checks its position text, the edge
 * toasts from swipes either way, the zoom buttons, and that a tap hides the zoom bar.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;

public class PictureTest extends AppHost {

    /**
     * Writes a 200x150 single-colour image in the given format, making any missing parent folders
     * first so nested paths need no setup; the quality of 90 only matters for JPEG, since PNG is
     * lossless and ignores it.
     */
    static void picture(File f, Bitmap.CompressFormat format) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(format, 90, out);
        }
    }

    /** The grid's picture cells, row by row. */
    private static ArrayList<ImageView> thumbnails(PicFileListActivity a) {
        // Walks the grid two levels deep, rows then cells, and keeps only cells that hold a
        // drawable, so the count tracks pictures actually shown; the waitFor calls poll this
        // count.
        ArrayList<ImageView> cells = new ArrayList<>();
        LinearLayout grid = a.findViewById(R.id.LAYOUT_PICGRID);
        for (int r = 0; r < grid.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ImageView cell = (ImageView) row.getChildAt(c);
                if (cell.getDrawable() != null) cells.add(cell);
            }
        }
        return cells;
    }

    /**
     * Sends a down, one midway move and an up, 20 ms apart, at a fixed y of 100; with fromX 300
     * and toX 20 the finger travels 280 px left in 40 ms, which the viewer treats as going
     * forward, while swapping the two goes back.
     */
    private static void fling(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void picturesAreListedShownAndDeleted() throws Exception {
        File pics = saveDir("picture");
        picture(new File(pics, "1001_Gate/20261215-100000.png"), Bitmap.CompressFormat.PNG);
        picture(new File(pics, "1001_Gate/20261215-100001.jpg"), Bitmap.CompressFormat.JPEG);
        picture(new File(pics, "1001_Gate/20261215-100002.png"), Bitmap.CompressFormat.PNG);
        picture(new File(pics, "1002_Lobby/20261215-100003.png"), Bitmap.CompressFormat.PNG);
        // A .png name holding plain text: the grid must delete it and keep its path out of the
        // list handed to the viewer.
        File broken = new File(pics, "1001_Gate/20261215-095959.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        DeskTopActivity desk = loginToDesktop();
        tapDesktop(desk, 2);
        PicDirListActivity dirs = follow(PicDirListActivity.class);
        ListView list = RecordTest.files(dirs);
        assertEquals(2, list.getAdapter().getCount());
        // The folder list order isn't fixed, so Lobby's row index is found by its text and only
        // that row is ticked before deleting.
        int lobby = RecordTest.rowText(list, 0).equals("Lobby") ? 0 : 1;
        RecordTest.rowBox(list, lobby).performClick();
        RecordTest.deleteChecked(dirs);
        assertFalse(new File(pics, "1002_Lobby").exists());

        // With Lobby gone only the Gate folder remains, so row 0 is it.
        clickRow(RecordTest.files(dirs), 0);
        PicFileListActivity grid = follow(PicFileListActivity.class);
        // Thumbnails appear asynchronously, hence the poll; 3 is the three decodable pictures in
        // Gate.
        waitFor("the thumbnails", () -> thumbnails(grid).size() == 3);
        assertFalse("a file that isn't a picture is dropped", broken.exists());
        // The click only queues the viewer's intent, which is inspected here but not started.
        thumbnails(grid).get(0).performClick();
        assertFalse(nextActivity().getStringArrayListExtra("picpathlist").contains(broken.getAbsolutePath()));
        // The long press asks for confirmation; the positive button deletes the first picture, and
        // exactly 2 files left on disk also shows the bad file is gone.
        thumbnails(grid).get(0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("the grid without it", () -> thumbnails(grid).size() == 2);
        assertEquals(2, new File(pics, "1001_Gate").list().length);

        // Opening the second of two pictures: the intent carries index 1 and the path list, and
        // the info text is position/total plus the file name, here 2/2.
        thumbnails(grid).get(1).performClick();
        Intent show = nextActivity();
        assertEquals(1, show.getIntExtra("imgindex", -1));
        ArrayList<String> paths = show.getStringArrayListExtra("picpathlist");
        ImageDisplayActivity a = start(ImageDisplayActivity.class, show);
        ImageView image = a.findViewById(R.id.IMG_IMGDISP_A);
        assertEquals("2/2  " + new File(paths.get(1)).getName(), text(a, R.id.TEXT_IMGDISPINFO));
        assertNotNull(image.getDrawable());
        // A left swipe on the last picture stays put with a toast; a right swipe steps back to
        // 1/2, and another right swipe on the first shows the other edge toast.
        fling(image, 300, 20);
        assertEquals("已经是最后一张", toast());
        fling(image, 20, 300);
        assertEquals("1/2  " + new File(paths.get(0)).getName(), text(a, R.id.TEXT_IMGDISPINFO));
        fling(image, 20, 300);
        assertEquals("已经是第一张", toast());

        // The numbers fit each step multiplying or dividing by 1.25: one zoom-in gives 1.25, two
        // zoom-outs give 1.25/1.25/1.25 = 0.8, and reset returns to 1.
        a.findViewById(R.id.IMGBTN_PICZOOMIN).performClick();
        assertEquals(1.25f, image.getScaleX(), 0.001f);
        a.findViewById(R.id.IMGBTN_PICZOOMOUT).performClick();
        a.findViewById(R.id.IMGBTN_PICZOOMOUT).performClick();
        assertEquals(0.8f, image.getScaleY(), 0.001f);
        a.findViewById(R.id.IMGBTN_RESETSIZE).performClick();
        assertEquals(1f, image.getScaleX(), 0.001f);
        // A down and an up at the same point 10 ms apart make a tap, which must hide the zoom
        // button bar.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.LAYOUT_ZOOMBTNS).getVisibility());
    }
}
