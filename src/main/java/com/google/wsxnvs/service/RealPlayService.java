/*
 * Renders live video on a background thread by fetching frames from LibAPI.getOneFrame into one
 * buffer sized for 2560x1920 at 3 bytes per pixel plus one. Whenever the frame size changes, the
 * activity's play area is updated and the RGB_565 bitmap is recreated at the new size; each frame
 * is then copied into the bitmap and drawn, scaled, into playVideoRect on playSfHolder's surface.
 * The activity must set context and playSfHolder, and clear bPause, which starts true, before
 * anything is drawn. Clearing bPlay ends the loop, which frees the bitmap, sets bServiceExit and
 * stops playback in the library.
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
import com.google.wsxnvs.RealPlayActivity;
import com.google.wsxnvs.tools.Screen;

import java.nio.ByteBuffer;

public class RealPlayService extends Service {

	public static volatile boolean bPlay = false;
	/**
	 * Starts true, so the thread idles in 100 ms steps until the activity clears it.
	 */
	public static volatile boolean bPause = true;
	/**
	 * Becomes true only after the bitmap is freed and just before LibAPI.StopPlay, so a waiting
	 * caller knows the render loop has finished.
	 */
	public static volatile boolean bServiceExit = false;
	public static int CurVideoWidth = 2560;
	public static int CurVideoHeight = 1920;
	public static Bitmap CurVideoBmp = null;
	public static SurfaceView playSfView=null;
	public static SurfaceHolder playSfHolder=null;
	public static Rect playVideoRect = null;
	public static RealPlayActivity context = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable(){
			public void run(){
				OnRealPlayProc();
			}
		}).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy(){
		Log.v("tag", "Realplay Service destroyed...");
		super.onDestroy();
	}
	
	private void OnRealPlayProc(){
		Log.v("tag", "Service start  OnRealPlayProc");
		bServiceExit = false;
		bPlay = true;
		int ret;
		ByteBuffer    pRGBBuffer = ByteBuffer.allocate(2560*1920*3+1);
		int[] sizeArray = new int[3];
		int origVideoWidth = 0;
		int origVideoHeight = 0;
		CurVideoBmp=null;
		// Right edge comes from Screen.iScrnHeight and bottom edge from Screen.iScrnWidth.
		playVideoRect = new Rect(0, 0, Screen.iScrnHeight, Screen.iScrnWidth);
		while(bPlay){
			try {
				if(bPause){
					Thread.sleep(100);
					Log.v("tag", "Service bPause===========" + bPause);
					continue;
				}
				pRGBBuffer.rewind();
				ret = LibAPI.getOneFrame(pRGBBuffer,sizeArray);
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
					
					// 将缓冲数据写入图片
					pRGBBuffer.rewind();
					// For RGB_565 this reads width*height*2 bytes: a 1920x1080 frame uses
					// 4,147,200 of the roughly 14.7 million allocated bytes.
					CurVideoBmp.copyPixelsFromBuffer(pRGBBuffer);
					
					Canvas canvas = playSfHolder.lockCanvas(playVideoRect); // 锁定绘制区域
					// When the surface gives no canvas the frame is skipped, and the next pass
					// fetches a new one.
					if(canvas == null) {
						Log.v("tag", "canvas======null!!!");
						continue;
					}
					canvas.drawBitmap(CurVideoBmp, null, playVideoRect, null);
					//完成绘制，将canvas交回surface
					playSfHolder.unlockCanvasAndPost(canvas);
				}
				else {
					Thread.sleep(10);
					Log.v("tag", "Service getOneFrame ret = " + ret);
				}
			}
			catch(Exception e) {
				// Any failure in one pass, such as a null holder or context, is logged and the
				// loop goes on as long as bPlay is set.
				Log.v("tag", "Service OnRealPlayProc exception!!!!-----"+e.toString());
			}
		}
		if(pRGBBuffer != null){
			pRGBBuffer.clear();
		}
		
		if(CurVideoBmp != null && !CurVideoBmp.isRecycled()){
	    	CurVideoBmp.recycle(); // 回收图片所占的内存
	    	CurVideoBmp = null;
		}
		bServiceExit = true;
		LibAPI.StopPlay();
		stopSelf();
		return;
	}
	
}
