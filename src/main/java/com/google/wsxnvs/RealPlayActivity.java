/*
 * Shows live video from one device on a landscape SurfaceView. It also drives that device's
 * pan/tilt/zoom, snapshots, segmented recording, frame-skipping playback and audio from an
 * auto-hiding toolbar. The activity does not decode video itself. It publishes its surface,
 * context and target rectangle into static fields of RealPlayService, starts that service once the
 * surface exists, and steers it through the static flags bPause, bPlay and bServiceExit. Almost
 * all work is posted to m_Handler on the main thread. Worker threads only sleep or post back.
 * Leaving takes two back presses within 2.5 s, and the activity finishes only after the service
 * reports it has exited.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.LibAPI;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.service.AudioPlayService;
import com.google.wsxnvs.service.RealPlayService;
import com.google.wsxnvs.tools.SDGetter;
import com.google.wsxnvs.tools.Screen;
import com.google.wsxnvs.tools.StDev;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every Runnable field below runs on m_Handler. The activity's fields are created on the main
 * thread, so those Runnables may touch views directly, and the state flags are read and written
 * from that thread.
 */
public class RealPlayActivity extends Activity
{	
	/**
	 * True only during the 2.5 s window after a first back press; a second press while it is set
	 * starts the exit sequence.
	 */
	private boolean m_bClickedBack = false;
	private Toast m_ExitToast = null;
	private SurfaceView realPlaySfView;
	private SurfaceHolder realPlaySfHolder;
	/**
	 * Guards against starting RealPlayService twice, because surfaceCreated fires again each time
	 * the surface is recreated.
	 */
	private boolean bRealPlay = false;
	/**
	 * Stays true except on the back-key exit path, so onPause sets the pause flags only when the
	 * screen is left some other way.
	 */
	private boolean bHomeKey = true;
	
	/**
	 * Target surface size in pixels. UpdatePlayRect computes it and m_rSetSfvlayout applies it;
	 * the initial values are never applied.
	 */
	private int scaleVideoWidth = 1920, scaleVideoHeight = 1080;
    private LinearLayout.LayoutParams sfvLayoutParams = null;

    /**
     * Milliseconds of no interaction before rHideToolbar runs; each toolbar click cancels and
     * re-posts it, restarting the count.
     */
    private static final int hideDelayTime = 8000;	
    private LinearLayout   m_DefaultBtnLayout;
    private LinearLayout   m_ExternBtnLayout;
    private boolean        m_bShowExternBtn = false;
    
    private ImageButton    takePicButton;
    private ImageButton    recordButton;
    private ImageButton    pumpingButton;
    private ImageButton    soundButton;
    private ImageButton    fullscrnButton;
    private ImageButton    showExternButton;
    private TextView       playInfoText;

    private ImageButton    ptzUpButton;
    private ImageButton    ptzDownButton;
    private ImageButton    ptzLeftButton;
    private ImageButton    ptzRightButton;
    private ImageButton    ptzPresetButton;
    private ImageButton    ptzCruisiButton;
    
    /**
     * Zero-based spinner positions remembered between dialogs. The preset number sent to the
     * device is index + 1 (1 to 255), while the cruise index is sent unchanged (0 to 7).
     */
    private int            m_iPresetIndex = 0;
    private int            m_iCruisiIndex = 0;    
    private int            m_iDlgType; //0 PresetDlg  1 CruisiDlg
    private TextView       textViewBtn1;
    private TextView       textViewBtn2;
    private AlertDialog    m_AlertDlg = null;
    
    /**
     * Button and image that rSetClickStatus puts back 300 ms after a press, giving a brief pressed
     * look.
     */
    private ImageButton    clickedButton = null;
    private int            clickImageSrc;

    private boolean        m_bRecording = false;
    private boolean        bPumping     = false;
    private boolean        bSound       = false;
    /**
     * True fills the whole screen regardless of aspect; false fits the video's aspect ratio inside
     * the screen.
     */
    private boolean        bFullScrn    = true;
    
    private String         m_strSavePicDir;
    private String         m_strSaveRecDir;
    
    private String         m_strGUID;
    private String         m_strGUName;
    private int            m_iCurPlayIndex;
    private int            m_iPicFmrt;//0  png   1  jpg
    private int            m_iRecFmrt;//0  dat   1  avi
    /**
     * Length of one recording segment in seconds (default 1800); m_rStartRecord schedules the
     * segment stop after this many seconds times 1000 ms.
     */
    private int            m_iMaxRecTime;
    private boolean        m_bRegisteredReceiver = false;
    
    private final Handler m_Handler = new Handler();
    
    /**
     * Distance between the two fingers when the second one touched down; the baseline that pinch
     * moves are compared with.
     */
    private float m_fOldDist;
    /**
     * Set while a direction button is held, so the surface's pinch handling ignores touches during
     * that time.
     */
    private boolean bPtzCtrling = false;
    /**
     * m_bPtzZoomCtrl is true from second-finger-down until a finger lifts. m_bPtzZooming stays
     * true until the first zoom command of that gesture is sent, so one pinch issues at most one
     * zoom.
     */
    private boolean m_bPtzZoomCtrl = false;
    private boolean m_bPtzZooming  = false;
    private boolean m_bPtzZoomRunning  = false;
    
	/**
	 * Reads the target device from the intent, loads the saved format and time-limit settings, and
	 * wires up the controls. Playback itself starts later, in ReaPlSfvCallBack.surfaceCreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.realplay);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    m_bClickedBack = false;
        Log.v("tag", "RealPlayActivity----------onCreate!!");
        
        // The launching intent must carry extras, since getExtras returns null otherwise. plguid
        // and plguname become part of the save folder names, and realplayindex selects the channel
        // for every PTZ, preset and cruise call.
        Bundle bundle = getIntent().getExtras();
        m_strGUID = bundle.getString("plguid");
        m_strGUName = bundle.getString("plguname");
        m_iCurPlayIndex = bundle.getInt("realplayindex");
        Log.v("tag", "m_strGUID = " + m_strGUID + "   m_strGUName = " + m_strGUName);
        
        
        SharedPreferences settings = getSharedPreferences(MyApp.SharedPrefName, MODE_PRIVATE);
        // Defaults used when nothing was saved: PNG snapshots, .dat recordings and 1800 s
        // segments.
        m_iPicFmrt    = settings.getInt("PARAM_PICFRT", 0);
        m_iRecFmrt    = settings.getInt("PARAM_RECFRT", 0);
        m_iMaxRecTime = settings.getInt("PARAM_RECTMLMT", 1800);
        
        StDev device = SDGetter.GetStDev();
        // Base folders only. GetAndSaveBmp and StartRecord append "<guid>_<name>" and create that
        // folder when it is first needed.
        m_strSavePicDir = device.strSavePath + MyApp.appSaveDir + MyApp.picDir;
        m_strSaveRecDir = device.strSavePath + MyApp.appSaveDir + MyApp.recDir;
        
        m_DefaultBtnLayout = (LinearLayout)findViewById(R.id.LAYOUT_DEFAULT_BTNS);
        
        m_ExternBtnLayout = (LinearLayout)findViewById(R.id.LAYOUT_MORE_BTNS);
        m_ExternBtnLayout.setVisibility(View.INVISIBLE);
        m_bShowExternBtn = false;
        
        takePicButton = (ImageButton)findViewById(R.id.IMGBTN_TAKEPIC);
        takePicButton.setOnClickListener(clickListener);
        recordButton   = (ImageButton)findViewById(R.id.IMGBTN_RECORD);
        recordButton.setOnClickListener(clickListener);
        pumpingButton  = (ImageButton)findViewById(R.id.IMGBTN_PUMPING);
        pumpingButton.setOnClickListener(clickListener);
        soundButton    = (ImageButton)findViewById(R.id.IMGBTN_SOUND);
        soundButton.setOnClickListener(clickListener);
        fullscrnButton = (ImageButton)findViewById(R.id.IMGBTN_FULLSCRN);
        fullscrnButton.setOnClickListener(clickListener);
        playInfoText = (TextView)findViewById(R.id.TEXT_PLAYINFO);
        
        // Direction buttons use touch listeners rather than click listeners, so pressing sends a
        // start command and releasing sends the matching stop.
        ptzUpButton = (ImageButton)findViewById(R.id.IMGBTN_PTZUP);
        ptzUpButton.setOnTouchListener(onPtzTouchListener);
        ptzDownButton = (ImageButton)findViewById(R.id.IMGBTN_PTZDOWN);
        ptzDownButton.setOnTouchListener(onPtzTouchListener);
        ptzLeftButton = (ImageButton)findViewById(R.id.IMGBTN_PTZLEFT);
        ptzLeftButton.setOnTouchListener(onPtzTouchListener);
        ptzRightButton = (ImageButton)findViewById(R.id.IMGBTN_PTZRIGHT);
        ptzRightButton.setOnTouchListener(onPtzTouchListener);
        ptzPresetButton = (ImageButton)findViewById(R.id.IMGBTN_PTZPRESET);
        ptzPresetButton.setOnClickListener(clickListener);
        ptzCruisiButton = (ImageButton)findViewById(R.id.IMGBTN_PTZCRUISING);
        ptzCruisiButton.setOnClickListener(clickListener);
        
        showExternButton = (ImageButton)findViewById(R.id.IMGBTN_EXTERN_BTN);
        showExternButton.setOnClickListener(clickListener);
        
	    bRealPlay = false;
        realPlaySfView = (SurfaceView) findViewById(R.id.SFV_REALPLAY);
        sfvLayoutParams = (LinearLayout.LayoutParams)realPlaySfView.getLayoutParams();
        realPlaySfView.setOnTouchListener(onZoomTouchListener);
        realPlaySfHolder = realPlaySfView.getHolder();
        realPlaySfHolder.setKeepScreenOn(true);
		// The callback starts RealPlayService only once the surface exists, because the service
		// draws into the holder published there.
		realPlaySfHolder.addCallback(new ReaPlSfvCallBack());
	    

        // The receiver is unregistered either in rExitRealPlay or in onDestroy;
        // m_bRegisteredReceiver keeps that from happening twice.
        registerScreenActionReceiver();
        m_Handler.postDelayed(rHideToolbar, hideDelayTime);
	}

	/**
	 * Computes the surface size and publishes it to RealPlayService.playVideoRect.
	 * Screen.iScrnHeight is used as the horizontal extent and Screen.iScrnWidth as the vertical
	 * one. When fitting, the cross-products are compared to avoid division. Example: with
	 * iScrnHeight 1280, iScrnWidth 720 and a 704x576 video, 720*704 = 506880 is not greater than
	 * 1280*576 = 737280. So the width becomes 720*704/576 = 880 and the height 720. If the service
	 * has no video size yet (both zero), the division yields NaN, which casts to a width of 0.
	 */
	public void UpdatePlayRect()
	{
		if (bFullScrn)
        {
            scaleVideoWidth = Screen.iScrnHeight;
            scaleVideoHeight = Screen.iScrnWidth;
        }
        else
        {
            int iRealWidth = RealPlayService.CurVideoWidth;
            int iRealHeight = RealPlayService.CurVideoHeight;
            
            if(Screen.iScrnWidth*iRealWidth > Screen.iScrnHeight*iRealHeight)
            {
            	scaleVideoHeight = (int)(Screen.iScrnHeight*iRealHeight*1.0/(iRealWidth*1.0));
            	scaleVideoWidth = Screen.iScrnHeight;
            }
            else
            {
            	scaleVideoWidth = (int)(Screen.iScrnWidth*iRealWidth*1.0/(iRealHeight*1.0));
                scaleVideoHeight = Screen.iScrnWidth;
            }
        }      
        RealPlayService.playVideoRect = new Rect(0,0,scaleVideoWidth,scaleVideoHeight);
        // Posted rather than applied directly, so the layout change always happens on the main
        // thread, including when this is called from elsewhere.
        m_Handler.post(m_rSetSfvlayout);    
	}

	@Override
    public void onStart()
    {
        Log.v("tag", "RealPlayActivity----------onStart!!");
        // Re-arms normal pause handling and resumes the service and audio after the activity
        // returns to the foreground.
        bHomeKey = true;
        RealPlayService.bPause = false;
	    AppOnService.m_Context = RealPlayActivity.this;
	    
	    AudioPlayService.m_pause_running = false;
        super.onStart();
    }


    @Override
	public void onPause()
	{
		Log.v("tag", "RealPlayActivity----------onPause!!");
		// Skipped during the back-key exit, where bHomeKey was cleared, so the service is not left
		// paused while it shuts down.
		if(bHomeKey)
		{
			RealPlayService.bPause = true;
			AudioPlayService.m_pause_running = true;
		}
		
	    super.onPause();
	}

	@Override
	public void onDestroy() 
	{
	   Log.v("tag", "RealPlayActivity----------onDestroy!!");
	   // rExitRealPlay may already have unregistered and cleared the flag; unregistering a
	   // receiver twice throws IllegalArgumentException.
	   if(m_bRegisteredReceiver)
	   	unregisterReceiver(receiver);
	   super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back needs two presses. The first shows a toast and arms m_rExitWait to reset after 2500
        // ms. The second, within that time, cancels the reset, stops any recording, tells the
        // service to stop, and hands over to rExitRealPlay. The key is always consumed, so the
        // system never finishes the activity by itself.
        if((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if(m_bClickedBack == false)
            {
                m_bClickedBack = true;
                m_ExitToast = Toast.makeText(RealPlayActivity.this,"再按一次关闭播放界面",Toast.LENGTH_LONG);
                m_ExitToast.show();
                m_Handler.postDelayed(m_rExitWait, 2500);
            }
            else
            {
            	m_Handler.removeCallbacks(m_rExitWait);
            	if (null != m_ExitToast)
            	{
            		m_ExitToast.cancel();
            	}
            	playInfoText.setText("正在退出,请稍候..");
            	bHomeKey = false;
            	
            	// Cancelling both segment runnables keeps a pending rollover from starting a new
            	// file during shutdown.
            	if(m_bRecording)
            	{
            		m_bRecording = false;
            		m_Handler.removeCallbacks(m_rStopRecord);
            		m_Handler.removeCallbacks(m_rStartRecord);
            		
					LibAPI.StopRecord();
            	}
            	
            	// The worker thread only posts rExitRealPlay back to the main thread, so that
            	// runnable runs after this key event has returned.
            	RealPlayService.bPlay = false;
            	new Thread(new Runnable() 
            	{  	            
		            @Override
		            public void run() 
		            {
		            	m_Handler.post(rExitRealPlay);
		            }
		        }).start();
            }

            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }          
    }

    /**
     * Shared handler for every toolbar button. It branches on the view id, and each click first
     * restarts the toolbar hide timer.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{	
        	m_Handler.removeCallbacks(rHideToolbar);
        	m_Handler.postDelayed(rHideToolbar, hideDelayTime);
			
        	if(v.getId() == R.id.IMGBTN_EXTERN_BTN)
        	{
        		if(m_bShowExternBtn)
        		{
        			m_ExternBtnLayout.setVisibility(View.INVISIBLE);
        			showExternButton.setImageResource(R.drawable.showextern);
        		}
        		else
        		{
        			m_ExternBtnLayout.setVisibility(View.VISIBLE);
        			showExternButton.setImageResource(R.drawable.hideextern);
        		}
        		m_bShowExternBtn = !m_bShowExternBtn;
        	}
        	else if(v.getId() == R.id.IMGBTN_TAKEPIC)
        	{   
        		// The hide timer stays off while the snapshot is taken; m_rTakePic posts it again
        		// once the file is saved.
        		m_Handler.removeCallbacks(rHideToolbar);
    			takePicButton.setImageResource(R.drawable.mtakepic_2);
				playInfoText.setText("正在获取图片,请稍候..");
    			clickedButton = takePicButton;
    			clickImageSrc = R.drawable.mtakepic;
    			m_Handler.postDelayed(rSetClickStatus, 300);
    			// Playback stays paused through bPause for the whole capture; m_rTakePic clears
    			// the flag after the file is written.
    			RealPlayService.bPause = true;

    			// The capture itself runs on the main thread in m_rTakePic. It is posted only
    			// after this click returns, so the pressed image and the status text are already
    			// set before the save starts.
    			new Thread(new Runnable()
    	        {  	            
    	            @Override
    	            public void run() 
    	            {
    	            	m_Handler.post(m_rTakePic);
    	            }
    	        }).start();
        	}
        	else if(v.getId() == R.id.IMGBTN_RECORD)
        	{
	        	// m_bRecording is set before m_rStartRecord runs; if starting fails, that runnable
	        	// clears it and restores the button.
	        	if(!m_bRecording)//Start Record
	        	{
	        		recordButton.setImageResource(R.drawable.mrecord_2);
	        		m_bRecording = true;	  
	        		m_Handler.post(m_rStartRecord);
	        	}
	        	else //Stop Record
	        	{
	        		// Cancelling both runnables prevents a scheduled segment stop or restart from
	        		// reopening a recording after a manual stop.
	        		m_bRecording = false;
	        		recordButton.setImageResource(R.drawable.mrecord);
	        		m_Handler.removeCallbacks(m_rStopRecord);
	        		m_Handler.removeCallbacks(m_rStartRecord);
	        		LibAPI.StopRecord();
					if(bPumping)
					{
						playInfoText.setText("抽帧播放");
					}
					else
					{
						playInfoText.setText("实时视频");
					}
	        		Toast.makeText(RealPlayActivity.this, "录像成功,已保存!", Toast.LENGTH_SHORT).show();
	        	}
        	}
        	else if(v.getId() == R.id.IMGBTN_PUMPING)
        	{
        		// setPumpingFrame(1) switches the library to frame-skipping playback and
        		// setPumpingFrame(0) switches back. The status text shows recording first whenever
        		// it is active.
        		if(!bPumping)
        		{
        			pumpingButton.setImageResource(R.drawable.mpumpingextr_2);
        			LibAPI.setPumpingFrame(1);
        			playInfoText.setText("抽帧播放");
        		}
        		else
        		{
        			pumpingButton.setImageResource(R.drawable.mpumpingextr);
        			LibAPI.setPumpingFrame(0);
        			if(m_bRecording)
        				playInfoText.setText("正在录像...");
        			else
        				playInfoText.setText("实时视频");
        		}
        		bPumping = !bPumping;
        	}
        	else if(v.getId() == R.id.IMGBTN_SOUND)
        	{
        		// Turning sound on starts AudioPlayService each time with m_keep_running set;
        		// turning it off only clears the flag and does not stop the service here.
        		if(!bSound)
        		{
        			soundButton.setImageResource(R.drawable.msound_2);
        			AudioPlayService.m_keep_running = true;
	        		Intent service = new Intent(RealPlayActivity.this, AudioPlayService.class);
	        		startService(service);
        		}
        		else
        		{
        			soundButton.setImageResource(R.drawable.msound);
        			AudioPlayService.m_keep_running = false;
        		}	
        		bSound = !bSound;
        	}
        	else if(v.getId() == R.id.IMGBTN_FULLSCRN)
        	{
        		// The pressed image shows first. After 300 ms rSetClickStatus shows the image for
        		// the next toggle: leaving full screen ends on mfullscrn, entering it ends on
        		// mexitfull.
        		clickedButton = fullscrnButton;
        		if(bFullScrn)
        		{
	        		fullscrnButton.setImageResource(R.drawable.mexitfull_2);
	    			clickImageSrc = R.drawable.mfullscrn;
        		}
	    		else
	    		{
	        		fullscrnButton.setImageResource(R.drawable.mfullscrn_2);
	    			clickImageSrc = R.drawable.mexitfull;
	    		}
    			m_Handler.postDelayed(rSetClickStatus, 300);
    			bFullScrn = !bFullScrn;
	    		UpdatePlayRect();
        	}
        	else if(v.getId() == R.id.IMGBTN_PTZPRESET)
        	{
				// The pressed image stays for 200 ms, then the runnable restores it and opens the
				// dialog (type 0 preset, type 1 cruise).
				ptzPresetButton.setImageResource(R.drawable.ptzpreset_2);
				m_Handler.postDelayed(m_rPresetRunnable, 200);
        	}
        	else if(v.getId() == R.id.IMGBTN_PTZCRUISING)
        	{
    			ptzCruisiButton.setImageResource(R.drawable.ptzcruising_2);
				m_Handler.postDelayed(m_rCruisingRunnable, 200);
        	}
		}	           
    };
    
    /**
     * ACTION_DOWN sends DomeControl(channel, 1, 5, cmd) and ACTION_UP sends the same command with
     * 0. Each command stays in effect only while the button is held: TU for up, TD for down, PL
     * for left, PR for right. Returning true consumes the down event, so the matching up event is
     * delivered here.
     */
    private View.OnTouchListener onPtzTouchListener = new View.OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
			{
				bPtzCtrling = true;
				if(v.getId() == R.id.IMGBTN_PTZUP)
				{
					ptzUpButton.setImageResource(R.drawable.ptzup2);
					LibAPI.DomeControl(m_iCurPlayIndex, 1, 5, "TU");
					playInfoText.setText("云台转动: 上");
				}
				else if(v.getId() == R.id.IMGBTN_PTZLEFT)
				{
					ptzLeftButton.setImageResource(R.drawable.ptzleft2);
					LibAPI.DomeControl(m_iCurPlayIndex, 1, 5, "PL");
					playInfoText.setText("云台转动: 左");
				}
				else if(v.getId() == R.id.IMGBTN_PTZDOWN)
				{
					ptzDownButton.setImageResource(R.drawable.ptzdown2);
					LibAPI.DomeControl(m_iCurPlayIndex, 1, 5, "TD");
					playInfoText.setText("云台转动: 下");
				}
				else if(v.getId() == R.id.IMGBTN_PTZRIGHT)
				{
					ptzRightButton.setImageResource(R.drawable.ptzright2);
					LibAPI.DomeControl(m_iCurPlayIndex, 1, 5, "PR");
					playInfoText.setText("云台转动: 右");
				}
			}
			else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			{
				bPtzCtrling = false;
				if(v.getId() == R.id.IMGBTN_PTZUP)
				{
					ptzUpButton.setImageResource(R.drawable.ptzup);
					LibAPI.DomeControl(m_iCurPlayIndex, 0, 5, "TU");
				}
				else if(v.getId() == R.id.IMGBTN_PTZLEFT)
				{
					ptzLeftButton.setImageResource(R.drawable.ptzleft);
					LibAPI.DomeControl(m_iCurPlayIndex, 0, 5, "PL");
				}
				else if(v.getId() == R.id.IMGBTN_PTZDOWN)
				{
					ptzDownButton.setImageResource(R.drawable.ptzdown);
					LibAPI.DomeControl(m_iCurPlayIndex, 0, 5, "TD");
				}
				else if(v.getId() == R.id.IMGBTN_PTZRIGHT)
				{
					ptzRightButton.setImageResource(R.drawable.ptzright);
					LibAPI.DomeControl(m_iCurPlayIndex, 0, 5, "PR");
				}
				
				// Status text priority after releasing: recording, then frame-skipping, then live
				// video.
				if(m_bRecording)
				{
					playInfoText.setText("正在录像...");
				}
				else if(bPumping)
				{
					playInfoText.setText("抽帧播放");
				}
				else
				{
					playInfoText.setText("实时视频");
				}
			}	
			
			return true;
		}
	};

    /**
     * Euclidean distance between the first two pointers, so the event must hold at least two.
     * Example: fingers at (0,0) and (30,40) give 50.
     */
    private float getDistance(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * Single taps toggle the toolbar, and a two-finger pinch sends one PTZ zoom pulse. Every event
     * is consumed so the surface keeps receiving the rest of the gesture.
     */
    private View.OnTouchListener onZoomTouchListener = new View.OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(v.getId() != R.id.SFV_REALPLAY)
				return true;
			
			if(bPtzCtrling)
				return true;
			
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
	            case MotionEvent.ACTION_DOWN:
	                break;

	            // A second finger starts a pinch. It records the baseline distance, arms one zoom
	            // command for this gesture, and hides the toolbar at once.
	            case MotionEvent.ACTION_POINTER_DOWN:
	            	m_fOldDist = getDistance(event);
	            	m_bPtzZoomCtrl = true;
	            	m_bPtzZooming = true;
	            	m_Handler.removeCallbacks(rHideToolbar);
					m_Handler.post(rHideToolbar);
	                break;

	            // A tap with no pinch shows a hidden toolbar and schedules it to hide; any other
	            // lift hides it. There is no break, so execution continues into ACTION_POINTER_UP,
	            // which resets the zoom flags and status text for both paths.
	            case MotionEvent.ACTION_UP:
	            	if(m_DefaultBtnLayout.getVisibility() == View.INVISIBLE && !m_bPtzZoomCtrl)
	            	{
		            	m_Handler.post(rShowToolbar);
		            	m_Handler.postDelayed(rHideToolbar, hideDelayTime);
	            	}
	            	else
	            	{
	                	m_Handler.removeCallbacks(rHideToolbar);
		            	m_Handler.post(rHideToolbar);
	            	}
	            case MotionEvent.ACTION_POINTER_UP:
	            	m_bPtzZoomCtrl = false;
	            	m_bPtzZooming = false;
	            	if(m_bRecording)
	            		playInfoText.setText("正在录像...");
	            	else if(bPumping)
	            		playInfoText.setText("抽帧播放");
	            	else
	            		playInfoText.setText("实时视频");
	                break;
	                
	            // The fingers must move more than 20 px from the baseline. Example: with a
	            // baseline of 200, a distance of 221 zooms in and 179 zooms out, while 180 to 220
	            // does nothing. The first crossing sends the start command, disables the surface
	            // and starts a thread. That thread sends the stop command after 1200 ms and then
	            // posts m_rEnableSurfaceView.
	            case MotionEvent.ACTION_MOVE:
	            	if(m_bPtzZoomCtrl)
	            	{
		            	float fNewDist = getDistance(event);
		                if (fNewDist > m_fOldDist + 20)
		                {
		                	playInfoText.setText("云台放大..");
		                	if(m_bPtzZooming)
		                	{
		                		m_bPtzZooming = false;
		                		realPlaySfView.setEnabled(false);
		                		LibAPI.DomeControl(m_iCurPlayIndex, 1, 5, "ZIN");
		                		new Thread(new Runnable()
		    	        		{			
		    						@Override
		    						public void run() 
		    						{
		    							try
		    							{
		    								Thread.sleep(1200);
		    							} 
		    							catch (InterruptedException e)
		    							{
		    								e.printStackTrace();
		    							}
		    							
		    							LibAPI.DomeControl(m_iCurPlayIndex, 0, 5, "ZIN");
		    							m_Handler.post(m_rEnableSurfaceView);
		    						}
		    	        		}).start();
		                	}
		                	return true;
		                }
		                else if(fNewDist < m_fOldDist - 20)
		                {
		                	playInfoText.setText("云台缩小..");
		                	if(m_bPtzZooming)
		                	{
		                		m_bPtzZooming = false;
		                		realPlaySfView.setEnabled(false);
		                		LibAPI.DomeControl(m_iCurPlayIndex, 1, 5, "ZOUT");
		                		new Thread(new Runnable()
		    	        		{			
		    						@Override
		    						public void run() 
		    						{
		    							try
		    							{
		    								Thread.sleep(1200);
		    							} 
		    							catch (InterruptedException e)
		    							{
		    								e.printStackTrace();
		    							}
		    							
		    							LibAPI.DomeControl(m_iCurPlayIndex, 0, 5, "ZOUT");
		    							m_Handler.post(m_rEnableSurfaceView);
		    						}
		    	        		}).start();
		                	}
		                	return true;
		                }
	            	}
	                break;
			} 
			
			return true;
		}
	};
	
	/**
	 * Ends a zoom pulse. Clearing both flags means further moves do nothing until a new second
	 * finger touches down.
	 */
	private Runnable m_rEnableSurfaceView = new Runnable()
   	{
	    public void run()
	    {
	    	realPlaySfView.setEnabled(true);
	    	m_bPtzZoomCtrl = false;
	    	m_bPtzZooming = false;
	    }
 	};
 	
 	/**
 	 * Closes the double-back window when it expires without a second press, so the next back press
 	 * starts over.
 	 */
 	private Runnable m_rExitWait = new Runnable()
 	{
	    public void run()
	    {
	    	m_bClickedBack = false;
        	if (null != m_ExitToast)
        	{
        		m_ExitToast.cancel();
        	}
	    }
  	};
  	
 	private Runnable rExitRealPlay = new Runnable()
 	{
	    public void run()
	    {
	    	// Clearing m_keep_running stops the audio loop before the wait for the video service
	    	// begins.
	    	AudioPlayService.m_keep_running = false;
	    	// This runs on the main thread and is posted again every 100 ms until
	    	// RealPlayService.bServiceExit is set. The receiver is unregistered and the activity
	    	// finished only after that, and bPlay was already cleared before this was posted.
	    	if(!RealPlayService.bServiceExit)
	    	{
	    		m_Handler.postDelayed(this, 100);
	    		return;
	    	}
	    	bRealPlay = false;
	    	if(m_bRegisteredReceiver)
	    		unregisterReceiver(receiver);
	    	// Cleared so that onDestroy, which runs after finish, does not unregister the receiver
	    	// a second time.
	    	m_bRegisteredReceiver = false;
	    	RealPlayActivity.this.finish();
	    }
  	};
 	
  	/**
  	 * The extra button row comes back only if it was open before hiding; the direction buttons
  	 * show and hide together with the toolbar.
  	 */
  	private Runnable rShowToolbar = new Runnable()
 	{
	    public void run()
	    {
	    	m_DefaultBtnLayout.setVisibility(View.VISIBLE);
	    	if(m_bShowExternBtn)
	    		m_ExternBtnLayout.setVisibility(View.VISIBLE);
	    	ptzUpButton.setVisibility(View.VISIBLE);
	    	ptzLeftButton.setVisibility(View.VISIBLE);
	    	ptzDownButton.setVisibility(View.VISIBLE);
	    	ptzRightButton.setVisibility(View.VISIBLE);
	    }
  	};
  	
 	/**
 	 * Hides the extra row but keeps m_bShowExternBtn, so rShowToolbar can restore the row's
 	 * previous state.
 	 */
 	private Runnable rHideToolbar = new Runnable()
 	{
 		public void run()
 		{
 			m_DefaultBtnLayout.setVisibility(View.INVISIBLE);
 			m_ExternBtnLayout.setVisibility(View.INVISIBLE);
 			ptzUpButton.setVisibility(View.INVISIBLE);
 			ptzLeftButton.setVisibility(View.INVISIBLE);
 			ptzDownButton.setVisibility(View.INVISIBLE);
 			ptzRightButton.setVisibility(View.INVISIBLE);
 		}
 	};
 	
 	/**
 	 * Puts back whichever image the last click stored; the null check covers a run before any
 	 * button has been stored.
 	 */
 	private Runnable rSetClickStatus = new Runnable()
 	{
 		public void run()
 		{
 			if (null != clickedButton)
 				clickedButton.setImageResource(clickImageSrc);
 		}
 	};
 	
    /**
     * Reuses the layout params object read in onCreate. setLayoutParams is what triggers the new
     * layout, so both fields must be set first.
     */
    private Runnable m_rSetSfvlayout  = new Runnable()
    {
	    public void run()
	    {
	    	Log.v("tag", "mSetSfvlayout-----------");
	    	sfvLayoutParams.width = scaleVideoWidth;
	        sfvLayoutParams.height = scaleVideoHeight;
	        realPlaySfView.setLayoutParams(sfvLayoutParams);
	    }
    };
    
    /**
     * Saves the frame, resumes playback, restarts the hide timer, and restores the status text
     * that the snapshot replaced.
     */
    private Runnable m_rTakePic = new Runnable()
    {
	    public void run()
	    {
	    	GetAndSaveBmp();
	    	RealPlayService.bPause = false;
	    	
	    	m_Handler.postDelayed(rHideToolbar, hideDelayTime);   
			if(m_bRecording)
				playInfoText.setText("正在录像...");
			else if(bPumping)
				playInfoText.setText("抽帧播放");
			else
				playInfoText.setText("实时视频");
	    }
    };
    
    /**
     * Restores the button image after its 200 ms pressed look, then opens the dialog. The cruise
     * runnable below does the same with type 1.
     */
    private Runnable m_rPresetRunnable = new Runnable()
    {
	    public void run()
	    {
	    	ptzPresetButton.setImageResource(R.drawable.ptzpreset);
			ShowPtzptDlg(0);
	    }
    };
    
    private Runnable m_rCruisingRunnable = new Runnable()
    {
	    public void run()
	    {
	    	ptzCruisiButton.setImageResource(R.drawable.ptzcruising);
			ShowPtzptDlg(1);
	    }
    };
    
     //摄像头录像
    final Runnable m_rStartRecord = new Runnable()
    {
        // Starts one recording segment. On success it schedules m_rStopRecord after m_iMaxRecTime
        // seconds, and that runnable reopens a new file 1 s later. Example: 1800 gives a stop at
        // 1,800,000 ms, then a new timestamped file. The delay is int milliseconds, so the setting
        // must stay below 2,147,483 s. On failure it clears m_bRecording and any pending rollover.
        public void run()
        {
        	int ret = StartRecord();
        	if(ret >= 0)
        	{
        		recordButton.setImageResource(R.drawable.mrecord_2);
        		playInfoText.setText("正在录像...");
        		m_Handler.postDelayed(m_rStopRecord, m_iMaxRecTime*1000); //多久后停止录像
        		Log.v("TAG", "StartRecoeding!!!!!");
        	}
        	else
        	{
        		recordButton.setImageResource(R.drawable.mrecord);
        		Toast.makeText(RealPlayActivity.this, "录像失败...", Toast.LENGTH_SHORT).show(); 
        		
				if(bPumping)
					playInfoText.setText("抽帧播放");
				else
					playInfoText.setText("实时视频");
        		
				m_bRecording = false;
        		m_Handler.removeCallbacks(m_rStopRecord);
        		m_Handler.removeCallbacks(m_rStartRecord);
        	}
        }
    };
    
    final Runnable m_rStopRecord = new Runnable()
    {
        public void run()
        {
        	// Checked because a manual stop may already have cleared recording; in that case
        	// nothing restarts.
        	if(m_bRecording)
        	{
        		LibAPI.StopRecord();
        		Log.v("TAG", "LibAPI.StopRecord..........." );
        		Log.v("TAG", "Start Record again..........." );
        		m_Handler.postDelayed(m_rStartRecord, 1000);
            }
        }
    };
    
    /**
     * Runs on the main thread. It gives up with a toast if storage is not ready or too full, or if
     * no frame has arrived yet. Files are named by the time to the second, so two captures in the
     * same second share a name and the later one overwrites the earlier. PNG is chosen for format
     * 0 and JPEG for any other value.
     */
    private void GetAndSaveBmp()
    {
    	StDev device = SDGetter.GetStDev();
        
        if(!device.bSaveDevReady)
        {
        	Toast.makeText(RealPlayActivity.this, "存储设备不可用,存储失败", Toast.LENGTH_SHORT).show();
        	return;
        }
        
        if(!device.isSufficientSpace())
        {
        	Toast.makeText(RealPlayActivity.this, "存储空间不够,存储失败", Toast.LENGTH_SHORT).show();
        	return;
        }
        
        // No picture before the first frame has arrived.
        if(RealPlayService.CurVideoBmp == null)
        {
        	Toast.makeText(RealPlayActivity.this, "抓拍失败", Toast.LENGTH_SHORT).show();
        	return;
        }

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String date = sDateFormat.format(new Date());
        
        String path = m_strSavePicDir + m_strGUID + "_" + m_strGUName;
        File destDir = new File(path);
 		if (!destDir.exists()) 
 		{
 			destDir.mkdirs();
 		}
 		String strFilePath;
 		if(m_iPicFmrt == 0)
 			strFilePath = path + "/" + date + ".png";
 		else
 			strFilePath = path + "/" + date + ".jpg";
 		
        File f = new File(strFilePath);
        try 
        {
			// A failure here is ignored; opening the FileOutputStream below is the check that
			// decides whether the capture aborts.
			f.createNewFile();
		}
        catch (IOException e) 
		{
		}
        FileOutputStream fOut = null;
		try 
		{
			fOut = new FileOutputStream(f);
		} 
		catch (FileNotFoundException e) 
		{
			Toast.makeText(RealPlayActivity.this, "抓拍失败", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Bitmap bmp = RealPlayService.CurVideoBmp;
		Log.v("TAG", "bmp.compress --- 1111111111111111111" );
		
 		// Quality 100 applies to JPEG; Android ignores the quality value for lossless PNG.
 		if(m_iPicFmrt == 0)
 			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
 		else
 			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
 		
 		Log.v("TAG", "bmp.compress --- 2222222222222222222" );
 		
		try 
		{
			fOut.flush();
			fOut.close();
		} 
		catch (IOException e)
		{
		}	 
		Toast.makeText(RealPlayActivity.this, "抓拍成功，已存储", Toast.LENGTH_SHORT).show(); 
    }
    
    /**
     * Returns -1 when storage is not ready or too full; otherwise it returns LibAPI.StartRecord's
     * result, which m_rStartRecord treats as success when it is zero or more. The extension is
     * .dat for format 0 and .avi for any other value. The file is named by the time to the second,
     * in a folder per device.
     */
    protected int StartRecord()
    {  
        StDev device = SDGetter.GetStDev();
       
        if(!device.bSaveDevReady)
        {
        	Toast.makeText(RealPlayActivity.this, "存储设备不可用,存储失败", Toast.LENGTH_SHORT).show();
        	return -1;
        }
        
        if(!device.isSufficientSpace())
        {
        	Toast.makeText(RealPlayActivity.this, "存储空间不够,存储失败", Toast.LENGTH_SHORT).show();
        	return -1;
        }

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String date = sDateFormat.format(new Date());
        
        String path = m_strSaveRecDir + m_strGUID + "_" + m_strGUName;

        File destDir = new File(path);
 		if (!destDir.exists()) 
 		{
 			// The result is only logged; if the folder cannot be made, the failure shows up
 			// through LibAPI.StartRecord's return value.
 			boolean b = destDir.mkdirs();
 			Log.v("tag", "destDir.mkdirs() = " + b);
 		}
 		
 		String strFilePath;
 		if(m_iRecFmrt == 0)
 			strFilePath = path + "/" + date + ".dat";
 		else
 			strFilePath = path + "/" + date + ".avi";
 		Log.v("tag", "strFilePath = " + strFilePath);
 		int ret = LibAPI.StartRecord(strFilePath);
		Log.v("tag", "StartRecord ret = " + ret);
		
 		return ret;
    }
    
    /**
     * surfaceCreated publishes the view, holder and context to RealPlayService before starting it,
     * so the service finds them on start. When the surface is recreated later, the fields are
     * refreshed and playback unpaused without a restart. The other two callbacks only log or do
     * nothing.
     */
    class ReaPlSfvCallBack implements SurfaceHolder.Callback
    {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) 
		{
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{
			Log.v("tag", "surfaceCreated==================");

			RealPlayService.playSfView   = realPlaySfView;
			RealPlayService.playSfHolder = realPlaySfHolder;
			RealPlayService.context      = RealPlayActivity.this;
			RealPlayService.bPause = false;

			if (!bRealPlay)
			{
				Intent service = new Intent(RealPlayActivity.this, RealPlayService.class);
				startService(service);
				bRealPlay = true;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			Log.v("tag", "RealPlay surfaceDestroyed.........");
		}
    }
    
    /**
     * Builds a new dialog on every call. m_iDlgType is stored first because the spinner listener,
     * the shared button listener and both click runnables branch on it. Preset entries read "001"
     * to "255" and cruise entries "1" to "8". Choosing position 0 in the preset dialog therefore
     * sends preset number 1.
     */
    private void ShowPtzptDlg(int iDlgType)
    {
    	m_iDlgType = iDlgType;
		String   strTitle;
		String   strLeftBtn;
		String   strRightBtn;
		int      iCurSel;
		String[] datalist;
		
        if(iDlgType == 0)//Preset Dlg
        {
        	strTitle = "预置位";
        	strLeftBtn = "设置";
        	strRightBtn = "调用";
    		iCurSel = m_iPresetIndex;
    		datalist = new String[255];
    		DecimalFormat   df=new DecimalFormat("000");
			for(int i=0; i<255; i++)
			{
				datalist[i] = df.format(i+1);
			}
        }
        else//Cruisi Dlg
        {
        	strTitle = "巡航";
        	strLeftBtn = "开始";
        	strRightBtn = "停止";
    		iCurSel = m_iCruisiIndex;
    		datalist = new String[8];
			for(int i=0; i<8; i++)
			{
				datalist[i] = i+1 + "";
			}
        }
        
		

		LayoutInflater inflater = LayoutInflater.from(RealPlayActivity.this);
		View     dlgView   = inflater.inflate(R.layout.ptzptdlg, null);
		
		m_AlertDlg = new AlertDialog.Builder(RealPlayActivity.this)
    		.setTitle(strTitle)
    		.setView(dlgView)
    		.create();
		
		Spinner  spinner = (Spinner)dlgView.findViewById(R.id.SPINNER_PTZPRESET_SEL);
		
		textViewBtn1 = (TextView)dlgView.findViewById(R.id.TEXTBTN_DLGSET);
		textViewBtn1.setText(strLeftBtn);
		textViewBtn1.setOnClickListener(dlgtxtbtnclicklistener);
		
		textViewBtn2 = (TextView)dlgView.findViewById(R.id.TEXTBTN_DLGCALL);
		textViewBtn2.setText(strRightBtn);
		textViewBtn2.setOnClickListener(dlgtxtbtnclicklistener);
		
		ArrayAdapter<String> recadapter = new ArrayAdapter<String>(RealPlayActivity.this, android.R.layout.simple_spinner_item, datalist);
		recadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(recadapter);
		spinner.setPrompt("请选择");
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
		        if(m_iDlgType == 0)//Preset Dlg
		        {
		        	m_iPresetIndex = position;
		        }
		        else//Cruisi Dlg
		        {
		        	m_iCruisiIndex = position;
		        }
		        
		        Log.v("tag", "m_iPresetIndex = " + m_iPresetIndex + "    m_iCruisiIndex = " + m_iCruisiIndex);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
		// Reselecting the remembered position may fire onItemSelected with the same index, which
		// writes back the same value.
		spinner.setSelection(iCurSel);	
		
		m_AlertDlg.show();
    }
    
    /**
     * Gives the tapped text button a pressed background for 200 ms, then runs the left or right
     * action.
     */
    private View.OnClickListener dlgtxtbtnclicklistener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{	
			if(v.getId() == R.id.TEXTBTN_DLGSET)
			{
				textViewBtn1.setBackgroundResource(R.drawable.textbtnbg_2);
				m_Handler.postDelayed(m_rDlgLeftClickRunnable, 200);
			}
			else if(v.getId() == R.id.TEXTBTN_DLGCALL)
			{
				textViewBtn2.setBackgroundResource(R.drawable.textbtnbg_2);
				m_Handler.postDelayed(m_rDlgRightClickRunnable, 200);
			}			
		}	           
    };
    
    /**
     * Left button: a preset dialog stores the current position as preset index + 1, and a cruise
     * dialog starts cruise m_iCruisiIndex. Example: cruise position 2 sends DoCruise(channel, 1,
     * 5, 2), while the toast shows 3. The dialog is then closed.
     */
    final Runnable m_rDlgLeftClickRunnable = new Runnable()
    {
        public void run()
        {
        	textViewBtn1.setBackgroundResource(R.drawable.textbtnbg);
        	
        	String strTip;
	        if(m_iDlgType == 0)//Preset Dlg
	        {
	        	LibAPI.DoPreset(m_iCurPlayIndex, 0, 5, m_iPresetIndex+1); //0 设置  1 调用
	        	strTip = "设置预置位 " + (m_iPresetIndex+1);
	        }
	        else//Cruisi Dlg
	        {
	        	LibAPI.DoCruise(m_iCurPlayIndex, 1, 5, m_iCruisiIndex); //0 关闭  1 开启
	        	strTip = "巡航开始 " + (m_iCruisiIndex+1);
	        }

			Log.v("tag", "m_iPresetIndex = " + m_iPresetIndex + "    m_iCruisiIndex = " + m_iCruisiIndex);
			Toast.makeText(RealPlayActivity.this, strTip, Toast.LENGTH_SHORT).show();     
			m_AlertDlg.cancel();
        }
    };
    
    /**
     * Right button: a preset dialog moves the camera to preset index + 1, and a cruise dialog
     * stops the cruise at the zero-based index. Then the dialog is closed.
     */
    final Runnable m_rDlgRightClickRunnable = new Runnable()
    {
        public void run()
        {
        	textViewBtn2.setBackgroundResource(R.drawable.textbtnbg);
        	
        	String strTip;
	        if(m_iDlgType == 0)//Preset Dlg
	        {
	        	LibAPI.DoPreset(m_iCurPlayIndex, 1, 5, m_iPresetIndex+1); //0 设置  1 调用
	        	strTip = "调用预置位 " + (m_iPresetIndex+1);
	        }
	        else//Cruisi Dlg
	        {
	        	LibAPI.DoCruise(m_iCurPlayIndex, 0, 5, m_iCruisiIndex); //0 关闭  1 开启
	        	strTip = "巡航停止 " + (m_iCruisiIndex+1);
	        }

			Log.v("tag", "m_iPresetIndex = " + m_iPresetIndex + "    m_iCruisiIndex = " + m_iCruisiIndex);
			Toast.makeText(RealPlayActivity.this, strTip, Toast.LENGTH_SHORT).show();     
			m_AlertDlg.cancel();
        }
    };
    
    
    /**
     * The flag is set before registering, so both unregister paths run once this method has been
     * called.
     */
    private void registerScreenActionReceiver()
    {
    	m_bRegisteredReceiver = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(receiver, filter);
    }

    /**
     * Screen-off is only logged. Screen-on clears RealPlayService.bPause, so playback paused by
     * onPause resumes when the display comes back on.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {           
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
            	Log.v("tag", "ACTION_SCREEN_OFF");
            }
            else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
            	Log.v("tag", "ACTION_SCREEN_ON");
            	
            	RealPlayService.bPause = false;
            }
        }
    };
}
