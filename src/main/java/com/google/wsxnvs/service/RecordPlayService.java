/*
 * Plays a recording on a background thread, fetching frames from LibAPI.getRecordFrame and drawing
 * them through a per-instance RGB_565 bitmap into playVideoRect on the shared surface holder. On
 * start the service gives itself to the registered RecordPlayActivity, which reads the instance
 * fields such as bServiceExit and bSwitchable. The thread clears bPause itself, so playback begins
 * at once; setting bPause idles it in 100 ms steps and setting bSwitchable tells the activity it
 * is idle. Clearing bPlay ends the loop, frees the bitmap, stops record playback in the library
 * and then sets bServiceExit.
 */
package com.google.wsxnvs.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.LibAPI;
import com.google.wsxnvs.RecordPlayActivity;
import com.google.wsxnvs.tools.Screen;

import java.nio.ByteBuffer;

public class RecordPlayService extends Service {

    public static volatile boolean bPlay = false;
    public static volatile boolean bPause = true;
    /**
     * Instance fields like this one reach the activity only through the reference handed over in
     * onStartCommand, unlike the static fields above.
     */
    public volatile boolean bServiceExit = false;
    /**
     * Becomes true only after the thread has seen bPause and slept 100 ms, so no frame fetch is
     * under way while a caller reads it as true; it turns false again as soon as fetching resumes.
     */
    public volatile boolean bSwitchable = false;
    public int CurVideoWidth = 2560;
    public int CurVideoHeight = 1920;
    public Bitmap CurVideoBmp = null;
    public static SurfaceView playSfView=null;
    public static SurfaceHolder playSfHolder=null;
    public static Rect playVideoRect = null;
    public static RecordPlayActivity context = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(context != null){
            // Without a registered activity no instance is handed over, and the later
            // UpdatePlayRect call fails each time it is reached, ending in the catch below.
            context.service = this;
        }
        new Thread(new Runnable(){
            public void run(){
                OnRecordPlayProc();
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Resets all control flags on entry, so a pause or stop set before the thread started has no
     * effect.
     */
    public void OnRecordPlayProc() {
        bServiceExit = false;
        bPlay = true;
        bPause = false;
        bSwitchable = false;
        int ret;
        ByteBuffer    pRGBBuffer = ByteBuffer.allocate(2560*1920*3+1);
        int[] sizeArray = new int[3];
        int origVideoWidth = 0;
        int origVideoHeight = 0;
        CurVideoBmp=null;
        playVideoRect = new Rect(0, 0, Screen.iScrnHeight, Screen.iScrnWidth);
        while(bPlay){
            try {
                if(bPause){
                    Thread.sleep(100);
                    Log.v("tag", "Service bPause===========" + bPause);
                    bSwitchable = true;
                    continue;
                }

                bSwitchable = false;
                pRGBBuffer.rewind();
                ret = LibAPI.getRecordFrame(pRGBBuffer,sizeArray);
                if ( ret >= 0 ) {
                    CurVideoWidth = sizeArray[0];
                    CurVideoHeight = sizeArray[1];
                    // Starts from 0x0, so the first good frame always creates the bitmap and calls
                    // UpdatePlayRect.
                    if ( (origVideoWidth != CurVideoWidth)
                            || (origVideoHeight != CurVideoHeight) ) {

                        context.UpdatePlayRect();
                        Log.v("tag", "Play Canvas size change.....");
                        origVideoWidth = CurVideoWidth;
                        origVideoHeight = CurVideoHeight;
                        if(CurVideoBmp != null && !CurVideoBmp.isRecycled()){
                            CurVideoBmp.recycle(); // 回收图片所占的内存
                        }
                        CurVideoBmp = Bitmap.createBitmap(origVideoWidth,origVideoHeight,
                                Config.RGB_565);

                    }
                    pRGBBuffer.rewind();
                    // Copies width*height*2 bytes for RGB_565, well within the buffer for any size
                    // up to 2560x1920.
                    CurVideoBmp.copyPixelsFromBuffer(pRGBBuffer);
                    Canvas canvas = playSfHolder.lockCanvas(playVideoRect); // 锁定绘制区域
                    canvas.drawBitmap(CurVideoBmp, null, playVideoRect, null);
                    // 完成绘制，将canvas交回surface
                    playSfHolder.unlockCanvasAndPost(canvas);
                }
                else {
                    Thread.sleep(10);
                    Log.v("tag", "Service getOneFrame ret = " + ret);
                }
            }
            catch(Exception e) {
                Log.v("tag", "Service OnRecordPlayProc exception!!!!-----"+e.toString());
            }
        }

        if(pRGBBuffer != null){
            pRGBBuffer.clear();
        }

        if(CurVideoBmp != null && !CurVideoBmp.isRecycled()){
            CurVideoBmp.recycle(); // 回收图片所占的内存
            CurVideoBmp = null;
        }

        // Library playback is stopped before bServiceExit is set, so a caller waiting on the flag
        // sees the library already stopped.
        LibAPI.stopPlayRecord();
        bServiceExit = true;
        stopSelf();
    }

    @Override
    public void onDestroy(){
        Log.v("tag", "record play Service destroyed...");
        super.onDestroy();
    }

}
