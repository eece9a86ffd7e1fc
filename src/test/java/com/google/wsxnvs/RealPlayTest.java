/*
 * Exercises the live view of the first device. Each test opens it through the device list,
 * attaches a surface, runs RealPlayService and waits for 176-pixel-wide frames before acting. The
 * tests cover a snapshot, sound, full screen and the two-step back exit; a pumped recording cut
 * into segments by the saved time limit; pan-tilt arrows, presets, pinch zoom and cruise; and
 * storage that is blocked, full or missing. The camera's movement is judged by comparing captured
 * pixels. RealPlayService's static fields are shared state: they are read here, and scene() pauses
 * the service through one of them.
 */
package com.google.wsxnvs;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.LibAPI;
import com.google.wsxnvs.service.AudioPlayService;
import com.google.wsxnvs.service.RealPlayService;
import com.google.wsxnvs.tools.SDGetter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class RealPlayTest extends AppHost {

    /** Taps the device at row of the device list and plays it until frames are drawn. */
    static RealPlayActivity openLiveView(DeskTopActivity desk, int row) {
        // The surface is created before the service runs, and the wait needs both a bitmap and a
        // width of 176, so callers get a stream that has delivered at least one decoded frame.
        DeviceListActivity list = DeviceListTest.openDeviceList(desk);
        clickRow(DeviceListTest.devices(list), row);
        RealPlayActivity a = follow(RealPlayActivity.class);
        createSurface(a.findViewById(R.id.SFV_REALPLAY));
        runService(RealPlayService.class);
        waitFor("live frames", () -> RealPlayService.CurVideoBmp != null && RealPlayService.CurVideoWidth == 176);
        return a;
    }

    /** What the camera shows under the time bar. */
    private static int[] scene() throws InterruptedException {
        // Lets frames flow for 250 ms, sets the pause flag and waits 150 ms so the bitmap stops
        // changing, then copies rows 6 to 143 of the 176x144 frame (176*138 pixels, top 6 rows
        // left out); clearing the flag afterwards lets later frames keep arriving.
        Thread.sleep(250);
        RealPlayService.bPause = true;
        Thread.sleep(150);
        int[] px = new int[176 * 138];
        RealPlayService.CurVideoBmp.getPixels(px, 0, 176, 0, 6, 176, 138);
        RealPlayService.bPause = false;
        return px;
    }

    /**
     * Presses at (5,5) and releases after ms of real time, so a button that acts while held moves
     * the camera for roughly that long.
     */
    private static void hold(View button, long ms) throws InterruptedException {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(ms);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * The first 200 ms idle lets the dialog show before its button is looked up; the second lets
     * the button's work and its toast run.
     */
    private static void dialogButton(RealPlayActivity a, int opener, int button) {
        a.findViewById(opener).performClick();
        idleFor(200);
        dialog().findViewById(button).performClick();
        idleFor(200);
    }

    /**
     * Builds a two-pointer event with ids 0 and 1, both at y 0 and x at 100 and 100+gap; calling
     * it with gap 50, then 150, spreads the fingers from 50 to 150 px apart.
     */
    private static MotionEvent pinch(int action, float gap) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[1].x = 100 + gap;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void liveViewDrawsTakesAPictureTogglesAndExits() throws Exception {
        // Robolectric's audio track needs a minimum buffer size; the listener sums the bytes
        // written, so a non-zero total proves sound was played.
        ShadowAudioTrack.setMinBufferSize(640);
        AtomicInteger heard = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.addAndGet(data.length));
        RealPlayActivity a = openLiveView(loginToDesktop(), 0);

        // The snapshot is a PNG of one full 176x144 frame, saved in a folder named after the
        // device.
        a.findViewById(R.id.IMGBTN_TAKEPIC).performClick();
        waitFor("the picture", () -> "抓拍成功，已存储".equals(toast()));
        File[] pics = new File(saveDir("picture"), "1001_Gate").listFiles();
        assertEquals(1, pics.length);
        assertTrue(pics[0].getName().endsWith(".png"));
        Bitmap pic = BitmapFactory.decodeFile(pics[0].getPath());
        assertEquals(176, pic.getWidth());
        assertEquals(144, pic.getHeight());

        a.findViewById(R.id.IMGBTN_SOUND).performClick();
        runService(AudioPlayService.class);
        waitFor("sound", () -> heard.get() > 0);

        SurfaceView video = a.findViewById(R.id.SFV_REALPLAY);
        a.findViewById(R.id.IMGBTN_FULLSCRN).performClick();
        idle();
        // Full screen keeps the frame's 176:144 shape: the width must equal height*176/144 within
        // 1 px, allowing for integer division.
        assertEquals(video.getLayoutParams().height * 176 / 144, video.getLayoutParams().width, 1);
        // After 8 s without a touch the default button bar must be hidden.
        idleFor(8000);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.LAYOUT_DEFAULT_BTNS).getVisibility());

        // The first back only warns with a toast; the second finishes the activity and sets the
        // service's exit flag, and a negative return from getOneFrame then shows the stream was
        // closed.
        pressBack(a);
        assertEquals("再按一次关闭播放界面", toast());
        pressBack(a);
        waitFor("the exit", a::isFinishing);
        assertTrue(RealPlayService.bServiceExit);
        assertTrue("StopPlay closed the stream", LibAPI.getOneFrame(ByteBuffer.allocate(60000), new int[3]) < 0);
    }

    @Test
    public void pumpedRecordingIsCutIntoSegmentsOfTheSetLength() throws Exception {
        // A segment limit of 300 seconds is stored before the live view opens; idleFor(300 * 1000)
        // later crosses it in one step.
        app().getSharedPreferences("SHAREDPREF", 0).edit().putInt("PARAM_RECTMLMT", 300).commit();
        RealPlayActivity a = openLiveView(loginToDesktop(), 0);
        // The extra button bar is opened to reach the pumping button, and pumping is switched on
        // before recording starts.
        a.findViewById(R.id.IMGBTN_EXTERN_BTN).performClick();
        a.findViewById(R.id.IMGBTN_PUMPING).performClick();
        a.findViewById(R.id.IMGBTN_RECORD).performClick();
        idle();
        assertEquals("正在录像...", text(a, R.id.TEXT_PLAYINFO));
        // The real sleep lets frames be written to the first segment; idling past 300 s of
        // scheduler time starts a second file, and the last idle and sleep let it begin before
        // recording stops, which gives 2 files.
        Thread.sleep(1200);
        idleFor(300 * 1000);
        idleFor(1000);
        Thread.sleep(300);
        a.findViewById(R.id.IMGBTN_RECORD).performClick();
        assertEquals("录像成功,已保存!", toast());
        File[] recs = new File(saveDir("record"), "1001_Gate").listFiles();
        assertEquals(2, recs.length);
        Arrays.sort(recs);
        assertTrue(recs[0].getName().endsWith(".dat"));
        // Frame count from file size: a 16-byte header, then for each frame a 4-byte prefix plus
        // 176*144*2 bytes; at about 5 frames a second over roughly a second of real time, 4 to 10
        // leaves room for timing.
        long frames = (recs[0].length() - 16) / (4 + 176 * 144 * 2);
        assertTrue("about 5 frames a second while pumping, not 25: " + frames, frames >= 4 && frames <= 10);
        int[] info = new int[2];
        assertEquals(0, LibAPI.startPlayRecord(recs[0].getPath(), info));
        assertEquals(2, info[0]);
        LibAPI.stopPlayRecord();
    }

    @Test
    public void ptzArrowsPinchPresetAndCruiseTurnTheCamera() throws Exception {
        RealPlayActivity a = openLiveView(loginToDesktop(), 0);
        // Each scene() is a pixel snapshot, so a changed array means the camera view moved.
        int[] start = scene();
        hold(a.findViewById(R.id.IMGBTN_PTZRIGHT), 400);
        int[] turned = scene();
        assertFalse(Arrays.equals(start, turned));

        // Set stores preset 1 at the turned position; after moving up, Call must bring back
        // exactly the pixels seen there.
        dialogButton(a, R.id.IMGBTN_PTZPRESET, R.id.TEXTBTN_DLGSET);
        assertEquals("设置预置位 1", toast());
        hold(a.findViewById(R.id.IMGBTN_PTZUP), 400);
        assertFalse(Arrays.equals(turned, scene()));
        dialogButton(a, R.id.IMGBTN_PTZPRESET, R.id.TEXTBTN_DLGCALL);
        assertEquals("调用预置位 1", toast());
        assertArrayEquals(turned, scene());

        View video = a.findViewById(R.id.SFV_REALPLAY);
        // The second pointer goes down 50 px from the first and moves out to 150 px, a spread that
        // zooms in; the view is disabled while the zoom pulse runs, which the wait relies on.
        video.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        video.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 150));
        assertEquals("云台放大..", text(a, R.id.TEXT_PLAYINFO));
        waitFor("the zoom pulse", () -> video.isEnabled());
        int[] zoomed = scene();
        assertFalse(Arrays.equals(turned, zoomed));

        // Cruise keeps the view moving once started; after it stops, two back-to-back scenes must
        // match, showing the camera stands still.
        dialogButton(a, R.id.IMGBTN_PTZCRUISING, R.id.TEXTBTN_DLGSET);
        assertEquals("巡航开始 1", toast());
        assertFalse(Arrays.equals(zoomed, scene()));
        dialogButton(a, R.id.IMGBTN_PTZCRUISING, R.id.TEXTBTN_DLGCALL);
        assertEquals("巡航停止 1", toast());
        assertArrayEquals(scene(), scene());
    }

    @Test
    public void unusableOrFullStorageIsToldAndNothingSaved() throws Exception {
        RealPlayActivity a = openLiveView(loginToDesktop(), 0);
        // a file where the camera's picture folder goes: the picture can't be written
        File blocked = new File(saveDir("picture"), "1001_Gate");
        blocked.getParentFile().mkdirs();
        blocked.createNewFile();
        a.findViewById(R.id.IMGBTN_TAKEPIC).performClick();
        waitFor("the failure toast", () -> "抓拍失败".equals(toast()));
        // The blocking file is still a file, so the failed snapshot did not replace it.
        assertTrue(blocked.isFile());
        // The shadow reports 100000 blocks with only 100 free and available at the root, too
        // little to save a picture, so the space toast appears and no success toast does.
        ShadowStatFs.registerStats(root(), 100000, 100, 100);
        a.findViewById(R.id.IMGBTN_TAKEPIC).performClick();
        waitFor("the low-space toast", () -> ShadowToast.showedToast("存储空间不够,存储失败"));
        idle();
        assertFalse(ShadowToast.showedToast("抓拍成功，已存储"));

        // a save path that has gone
        SDGetter.GetStDev().SetSavePath(new File(root(), "gone").getPath());
        // Toasts are cleared so the next checks see only those from the recording attempt.
        ShadowToast.reset();
        a.findViewById(R.id.IMGBTN_RECORD).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("存储设备不可用,存储失败"));
        assertEquals("录像失败...", toast());
        // Only the blocking entry is under picture, and no record folder was ever made.
        assertEquals(1, saveDir("picture").list().length);
        assertFalse(saveDir("record").exists());
    }
}
