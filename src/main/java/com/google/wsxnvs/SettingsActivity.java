/*
 * Shows and edits the app's picture format, recording format and length, playback mode, alarm and
 * log-retention settings. onCreate binds every view to a listener, then InitParams loads stored
 * values from the MyApp shared preferences and Logger, selects the matching spinner rows and
 * copies the alarm flags into MyApp. Each listener writes its change at once through the shared
 * m_Editor and commits it. Some listeners also push the value to LibAPI, Logger, MyApp or
 * AlarmService, so there is no separate save step. bModified records whether anything changed so
 * onDestroy can show a toast. Taps that open other screens or close this one run 200 ms later
 * through m_Handler, after a pressed look is shown.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.LibAPI;
import com.google.wsxnvs.service.AlarmService;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.Logger;
import com.google.wsxnvs.tools.SDGetter;
import com.google.wsxnvs.tools.StDev;

public class SettingsActivity extends Activity{
	/**
	 * Request code passed to startActivityForResult for SetPathActivity and matched again in
	 * onActivityResult.
	 */
	private static final int SAVEPATHCONFIG_REQUEST = 0;
	/**
	 * Holds the full save path; m_ShowCurPath only ever displays a shortened form of it.
	 */
	private String m_SavepathString;
	private TextView m_ShowCurPath;
	private ImageButton m_CancelSetButton,m_SaveSetButton;
	private Spinner picFrtSelSpinner, recFrtSelSpinner, recTimeSelSpinner, playModeSelSpinner;
	private ImageButton alrmSwitchButton;
	private CheckBox m_AlarmSoundCheck, m_AlarmVibraCheck;
	private TextView serverCfgText;
	private Spinner logSaveDateLimit, logSaveNumbLimit;
	/**
	 * Read only by onDestroy to decide whether to show the saved toast.
	 */
	private boolean bModified = false;
	
	/**
	 * The spinner position is stored directly as the format value, so the order of these entries
	 * fixes what a stored 0 or 1 means.
	 */
	private static final String[] picFrt = {"PNG 格式", "JPG 格式"};
	private static final String[] recFrt = {"DAT 格式", "AVI 格式"};
	/**
	 * Labels parallel to mTimes: spinner position i selects mTimes[i] in seconds, e.g. position 2
	 * gives 20*60 = 1200.
	 */
	private static final String[] mTimeItems = {"5分钟", "10分钟", "20分钟","30分钟","45分钟", "1小时"};
	private static final int[] mTimes = {5*60, 10*60,  20*60,  30*60,  45*60,   60*60};
	/**
	 * Position 0 or 1 is stored as PARAM_PLYMODE and passed to LibAPI.SetMode as position + 1.
	 */
	private static final String[] playMode = {"实时播放模式", "流畅播放模式"};



	/**
	 * Labels parallel to logDates, which holds the number of days kept; the last label maps to
	 * 365.
	 */
	private static final String[] logDateItems = { "1天", "3天", "10天", "30天",
			"60天", "永久" };
	private static final int[] logDates = { 1, 3, 10, 30,  60, 365};

	/**
	 * Labels parallel to logNums, which holds the number of entries kept; the last label maps to
	 * 10000.
	 */
	private static final String[] logNumItems = { "100条", "200条", "500条",
			"1000条", "2000条", "不限" };
	private static final int[] logNums = {100, 200, 500, 1000, 2000, 10000};

	
	
	/**
	 * Created during field initialisation on the UI thread, so the runnables posted to it run on
	 * that thread and may touch views.
	 */
	private Handler m_Handler = new Handler();
	private int	 m_iPicFrmt;
	private int  m_iRecFrmt;
	private int  m_iRecTmLmt;
	private int  m_iPlayMode;
	private boolean m_bAlarmOpen, m_bAlarmSound, m_bAlarmVibrate;
	
    /**
     * The single editor is opened in InitParams and shared by every listener; each put is followed
     * by commit so the change is stored immediately.
     */
    SharedPreferences.Editor m_Editor;
    
    /**
     * Retention values as Logger holds them (days and entry counts), not spinner positions.
     */
    private int m_iSelDays;
    private int m_iSelNums;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout can
        // only be set afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.settings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settingstitle);
        
        
        bModified = false;
        
        m_CancelSetButton = (ImageButton)findViewById(R.id.IMGBTN_LEFTBTN);
        m_CancelSetButton.setOnClickListener(onClickListener);
        
        m_SaveSetButton = (ImageButton)findViewById(R.id.IMGBTN_RIGHTBTN);
        m_SaveSetButton.setOnClickListener(onClickListener);
        // The save button is hidden because every change is stored as soon as it is made.
        m_SaveSetButton.setVisibility(View.INVISIBLE);
        
        serverCfgText = (TextView)findViewById(R.id.TEXT_SRVCFG);
        serverCfgText.setOnClickListener(onClickListener);
        
        TextView setPathLabelText = (TextView)findViewById(R.id.TEXT_SETPATHLABEL);
        setPathLabelText.setOnClickListener(onClickListener);
        setPathLabelText.setText(getString(R.string.settings_save_pathset) + ": ");
        
        m_ShowCurPath = (TextView) findViewById(R.id.TEXT_PATHCFG);
        m_ShowCurPath.setOnClickListener(onClickListener);
        
        picFrtSelSpinner = (Spinner)findViewById(R.id.SPINNER_PICFRT);
        
        ArrayAdapter<String> picadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, picFrt);
        
        // Specify the layout to use when the list of choices appears
        picadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Apply the adapter to the spinner
        picFrtSelSpinner.setAdapter(picadapter);
        picFrtSelSpinner.setPrompt("请选择图片存储格式");
        picFrtSelSpinner.setOnItemSelectedListener(piconItemSelectedListener);
        
                
        
        recFrtSelSpinner = (Spinner)findViewById(R.id.SPINNER_RECFRT);
        ArrayAdapter<String> recadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, recFrt);
        
        // Specify the layout to use when the list of choices appears
        recadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Apply the adapter to the spinner
        recFrtSelSpinner.setAdapter(recadapter);
        recFrtSelSpinner.setPrompt("请选择录像存储格式");
        recFrtSelSpinner.setOnItemSelectedListener(recFmtonItemSelectedListener);
        
        recTimeSelSpinner = (Spinner)findViewById(R.id.SPINNER_RECTIMELIM);
        ArrayAdapter<String> rectmadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mTimeItems);
        
        // Specify the layout to use when the list of choices appears
        rectmadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Apply the adapter to the spinner
        recTimeSelSpinner.setAdapter(rectmadapter);
        recTimeSelSpinner.setPrompt("请选择单个录像文件最大时间");
        recTimeSelSpinner.setOnItemSelectedListener(recTimonItemSelectedListener);
        
        
        playModeSelSpinner = (Spinner)findViewById(R.id.SPINNER_PLAYMODE);
        ArrayAdapter<String> plymdadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, playMode);
        
        // Specify the layout to use when the list of choices appears
        plymdadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Apply the adapter to the spinner
        playModeSelSpinner.setAdapter(plymdadapter);
        playModeSelSpinner.setPrompt("请实时视频播放模式");
        playModeSelSpinner.setOnItemSelectedListener(plyMdonItemSelectedListener);
        
        alrmSwitchButton = (ImageButton)findViewById(R.id.IMGBTN_ALARMSWITCH);
        alrmSwitchButton.setOnClickListener(onClickListener);
        
        m_AlarmSoundCheck = (CheckBox)findViewById(R.id.CHECK_ALARMSOUND);
        m_AlarmSoundCheck.setOnCheckedChangeListener(oncheckedchangedlinstener);
        m_AlarmVibraCheck = (CheckBox)findViewById(R.id.CHECK_ALARMVIBRATE);
        m_AlarmVibraCheck.setOnCheckedChangeListener(oncheckedchangedlinstener);
        
        
        logSaveDateLimit = (Spinner)findViewById(R.id.SPINNER_LOGTIMELIM);
        ArrayAdapter<String> logdatedapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, logDateItems);
        
        // Specify the layout to use when the list of choices appears
        logdatedapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Apply the adapter to the spinner
        logSaveDateLimit.setAdapter(logdatedapter);
        logSaveDateLimit.setPrompt("日志保存期限");
        logSaveDateLimit.setOnItemSelectedListener(logDaysItemSelectedListener);
        
        
        logSaveNumbLimit = (Spinner)findViewById(R.id.SPINNER_LOGMAXNUM);
        ArrayAdapter<String> lognumbdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, logNumItems);
        
        // Specify the layout to use when the list of choices appears
        lognumbdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Apply the adapter to the spinner
        logSaveNumbLimit.setAdapter(lognumbdapter);
        logSaveNumbLimit.setPrompt("日志记录限制");
        logSaveNumbLimit.setOnItemSelectedListener(logNumbItemSelectedListener);
        
        
        // Runs last because it sets spinner rows and checkbox states, which can invoke the
        // listeners registered above; those listeners write through m_Editor, which InitParams
        // creates first.
        InitParams();
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	// Publishes this activity as AppOnService's static context on each start; onDestroy clears
    	// it again.
    	AppOnService.m_Context = this;
    }
    
    
    @Override
    public void onDestroy()
    {
    	// Set only by changes made after the 500 ms window opened in InitParams.
    	if(bModified)
    	{
    		Toast.makeText(this, "参数已经保存", Toast.LENGTH_SHORT).show();
    	}
    	// The slot is cleared only if it still points here, so an activity that took it later
    	// keeps it.
    	if(AppOnService.m_Context == this)
    		AppOnService.m_Context = null;
    	super.onDestroy();
    }
    
    private void InitParams()
    {
    	
    	// The starting path comes from the shared StDev object rather than from preferences,
    	// although onActivityResult writes to both.
    	m_SavepathString = SDGetter.GetStDev().strSavePath;
    	String  strShow;
        
        // Paths longer than 18 characters show their first 16 plus an ellipsis: a 25-character
        // path displays as 16 + 3 = 19 characters before the slash, while an 18-character path is
        // shown whole.
        if(m_SavepathString.length() > 18)
        {
        	strShow = m_SavepathString.substring(0, 16) + "...";
        }
        else
        {
        	strShow = m_SavepathString;
        }
        m_ShowCurPath.setText(strShow + "/");
    	
        SharedPreferences settings = // read local data
			getSharedPreferences(MyApp.SharedPrefName, Context.MODE_PRIVATE);
        
        m_Editor = settings.edit();
        
        // Format and play mode are stored as spinner positions, so they are passed to setSelection
        // unchanged below.
        m_iPicFrmt = settings.getInt("PARAM_PICFRT", 0);
        m_iRecFrmt = settings.getInt("PARAM_RECFRT", 0);
        // The default of 1800 seconds equals mTimes[3] (30*60), the same row the fallback below
        // picks.
        m_iRecTmLmt = settings.getInt("PARAM_RECTMLMT", 1800);
        m_iPlayMode = settings.getInt("PARAM_PLYMODE", 0);
        m_bAlarmOpen = settings.getBoolean("PARAM_OPENALARM", false);
        m_bAlarmSound = settings.getBoolean("PARAM_SOUND", false);
        m_bAlarmVibrate = settings.getBoolean("PARAM_VIBRATE", false);

        m_iSelDays = Logger.getLogMaxSaveDays();
        m_iSelNums = Logger.getLogMaxSaveNumb();
        
        picFrtSelSpinner.setSelection(m_iPicFrmt);
        recFrtSelSpinner.setSelection(m_iRecFrmt);
        int iSel = -1;
        // Maps the stored seconds back to a spinner row; a value not found in mTimes, e.g. 900,
        // falls back to row 3.
        for(int i = 0; i < mTimes.length; i++)
        {
        	if(m_iRecTmLmt == mTimes[i])
        	{
        		iSel = i;
        		break;
        	}
        }
        if(iSel == -1)
        {
        	iSel = 3;
        }
        recTimeSelSpinner.setSelection(iSel);
        playModeSelSpinner.setSelection(m_iPlayMode);
        
        if(m_bAlarmOpen)
        {
        	alrmSwitchButton.setImageResource(R.drawable.switchon);
        }
        else
        {
        	alrmSwitchButton.setImageResource(R.drawable.switchoff);
        }

        // setChecked notifies oncheckedchangedlinstener when the state changes, and that listener
        // writes the same value back to preferences.
        m_AlarmSoundCheck.setChecked(m_bAlarmSound);
        m_AlarmVibraCheck.setChecked(m_bAlarmVibrate);
        // The sound and vibrate choices can be edited only while the alarm is on.
        m_AlarmSoundCheck.setEnabled(m_bAlarmOpen);
        m_AlarmVibraCheck.setEnabled(m_bAlarmOpen);
        
        // Copies the stored alarm flags into the MyApp object so it matches preferences even
        // before any change is made.
        MyApp app =((MyApp)this.getApplication());
        app.setAlarmOpen(m_bAlarmOpen);
        app.setAlarmSound(m_bAlarmSound);
        app.setAlarmVibrate(m_bAlarmVibrate);
        
        iSel = -1;
        // A stored day count that matches no entry falls back to row 4, which is 60 days.
        for(int i = 0; i < logDates.length; i++)
        {
        	if(m_iSelDays == logDates[i])
        	{
        		iSel = i;
        		break;
        	}
        }
        if(iSel == -1)
        {
        	iSel = 4;
        }
        logSaveDateLimit.setSelection(iSel);
        
        iSel = -1;
        // A stored entry count that matches no entry falls back to row 3, which is 1000 entries.
        for(int i = 0; i < logNums.length; i++)
        {
        	if(m_iSelNums == logNums[i])
        	{
        		iSel = i;
        		break;
        	}
        }
        if(iSel == -1)
        {
        	iSel = 3;
        }
        logSaveNumbLimit.setSelection(iSel);
        
        // The spinner selections above fire their listeners; don't count those as user changes
        m_Handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				bModified = false;
			}
        	
        }, 500);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	switch(requestCode)
    	{ 
    		case SAVEPATHCONFIG_REQUEST:
    		{
    			// Only an OK result is handled; any other result code leaves the path unchanged.
    			if(resultCode == RESULT_OK)
    			{	
		    		Bundle extras = data.getExtras();
		    		String tmpSavepathString = extras.getString("savepath");
		    		// If the returned path equals the current one, the display, the preferences
		    		// and bModified are all left as they are.
		    		if(!m_SavepathString.equals(tmpSavepathString))
		    		{
		    			bModified = true;
		    			m_SavepathString = tmpSavepathString;
		    			String strShow;
		    			if(m_SavepathString.length() > 18)
		    			{
		    				strShow = m_SavepathString.substring(0, 16) + "...";
		    			}
		    			else
		    			{
		    				strShow = m_SavepathString;
		    			}
		    			
		    			m_ShowCurPath.setText(strShow + "/");
		    			
		    			// Updates the shared StDev returned by SDGetter so the new path applies at
		    			// once, then stores it under PARAM_SAVEPATH.
		    			StDev sd = SDGetter.GetStDev();
		    			sd.strSavePath = m_SavepathString;
		    			m_Editor.putString("PARAM_SAVEPATH", m_SavepathString);
    		            m_Editor.commit();
    		            Log.v("TAG", "IPConfig------onActivityResult   savepathString=" + m_SavepathString);
		    		}
    			}
    			}break;
    		default:break;
    	}
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.TEXT_SRVCFG)
			{
				// Highlights the tapped row, then m_rSetServerList clears the highlight and opens
				// the server list 200 ms later.
				serverCfgText.setBackgroundColor(Color.parseColor("#EFAE10"));
				m_Handler.postDelayed(m_rSetServerList, 200);
			}
			else if(view.getId() == R.id.TEXT_SETPATHLABEL || view.getId() == R.id.TEXT_PATHCFG)
			{
				// The path label and the path text both highlight the path row and open the path
				// picker through m_rSetPath.
				findViewById(R.id.LAYOUT_SETPATH).setBackgroundColor(Color.parseColor("#EFAE10"));
				m_Handler.postDelayed(m_rSetPath, 200);
			}
			else if(view.getId() == R.id.IMGBTN_ALARMSWITCH)
			{
				// The image is chosen from the state before the flip below, so an alarm that is
				// open shows switchoff.
				if(m_bAlarmOpen)
				{
					alrmSwitchButton.setImageResource(R.drawable.switchoff);
				}
				else
				{
					alrmSwitchButton.setImageResource(R.drawable.switchon);
				}
    			
        		m_bAlarmOpen = !m_bAlarmOpen;
        		MyApp app = ((MyApp)getApplication());
        		app.setAlarmOpen(m_bAlarmOpen);
        		if(m_bAlarmOpen)
        		{
        			// startService is called only when AlarmService's static flag reports it is
        			// not running.
        			if(!AlarmService.m_bOnAlarmService)
        				startService(new Intent(SettingsActivity.this, AlarmService.class));
        		}
        		else
        		{
        			// Turning the alarm off clears AlarmService.m_bOnAlarmService, the same flag
        			// checked before startService above.
        			AlarmService.m_bOnAlarmService = false;
        		}
        		
        		m_AlarmSoundCheck.setEnabled(m_bAlarmOpen);
        		m_AlarmVibraCheck.setEnabled(m_bAlarmOpen);
        		m_Editor.putBoolean("PARAM_OPENALARM", m_bAlarmOpen);
        		m_Editor.commit();
        		
        		bModified = true;
        		
			}
			else if(view.getId() == R.id.IMGBTN_LEFTBTN)
			{
				// Shows the pressed image; m_rCancelSet restores it and finishes the activity
				// after 200 ms.
				m_CancelSetButton.setImageResource(R.drawable.cancelset_2);
				m_Handler.postDelayed(m_rCancelSet, 200);
			}
			else if(view.getId() == R.id.IMGBTN_RIGHTBTN)
			{
				m_SaveSetButton.setImageResource(R.drawable.saveset_2);
				m_Handler.postDelayed(m_rSaveSet, 200);
			}
		}
    };
    
    private CompoundButton.OnCheckedChangeListener oncheckedchangedlinstener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton button, boolean bCheck) 
		{
			// Both checkboxes share this listener, so the box is told apart by view id; each
			// branch commits its flag and mirrors it into MyApp.
			if(button.getId() == m_AlarmSoundCheck.getId())
			{
				m_bAlarmSound = bCheck;
    			m_Editor.putBoolean("PARAM_SOUND", m_bAlarmSound);
    			m_Editor.commit();
    			MyApp app = ((MyApp)getApplication());
    			app.setAlarmSound(m_bAlarmSound);
			}
			else if(button.getId() == m_AlarmVibraCheck.getId())
			{
				m_bAlarmVibrate = bCheck;
    			m_Editor.putBoolean("PARAM_VIBRATE", m_bAlarmVibrate);
    			m_Editor.commit();
    			MyApp app = ((MyApp)getApplication());
    			app.setAlarmVibrate(m_bAlarmVibrate);
			}
			
			// Set for either box, including calls caused by setChecked in InitParams before the
			// 500 ms reset clears it.
			bModified = true;
		}
    	
    };
    
    private Runnable m_rSetServerList = new Runnable(){

		@Override
		public void run() 
		{
			serverCfgText.setBackgroundColor(Color.TRANSPARENT);
			
			startActivity(new Intent(SettingsActivity.this, ServerListActivity.class));
		}
    };
    
    private Runnable m_rSetPath = new Runnable(){

		@Override
		public void run() 
		{
			findViewById(R.id.LAYOUT_SETPATH).setBackgroundColor(Color.TRANSPARENT);
			Intent setpathIntent = new Intent( SettingsActivity.this, SetPathActivity.class );
            startActivityForResult( setpathIntent, SAVEPATHCONFIG_REQUEST);
		}
    };
    
    private Runnable m_rCancelSet = new Runnable(){

		@Override
		public void run() 
		{
			m_CancelSetButton.setImageResource(R.drawable.cancelset);
			SettingsActivity.this.finish();
		}
    };
    
    /**
     * The listeners have already committed every setting, so saving only restores the button image
     * and closes, the same as cancel.
     */
    private Runnable m_rSaveSet = new Runnable(){

		@Override
		public void run() 
		{
			m_SaveSetButton.setImageResource(R.drawable.saveset);
			SettingsActivity.this.finish();
		}
    };
    
    
    private AdapterView.OnItemSelectedListener  piconItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		
    	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			// The position is stored as the format index: 0 for the first entry of picFrt, 1 for
			// the second.
			m_iPicFrmt = position;
			m_Editor.putInt("PARAM_PICFRT", m_iPicFrmt);
        	m_Editor.commit();
        	bModified = true;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
    
    
    
    private AdapterView.OnItemSelectedListener  recFmtonItemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) 
		{
			m_iRecFrmt = position;
			m_Editor.putInt("PARAM_RECFRT", m_iRecFrmt);
        	m_Editor.commit();
        	bModified = true;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
    
    private AdapterView.OnItemSelectedListener  recTimonItemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) 
		{
			// Stores seconds rather than the position: position 5 stores 60*60 = 3600.
			m_iRecTmLmt = mTimes[position];
			m_Editor.putInt("PARAM_RECTMLMT", m_iRecTmLmt);
        	m_Editor.commit();
        	bModified = true;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
    
    private AdapterView.OnItemSelectedListener  plyMdonItemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) 
		{
			m_iPlayMode = position;
			// The library receives mode 1 or 2, while the preference keeps 0 or 1.
			LibAPI.SetMode(m_iPlayMode + 1);
			m_Editor.putInt("PARAM_PLYMODE", m_iPlayMode);
        	m_Editor.commit();
        	bModified = true;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
    
    private AdapterView.OnItemSelectedListener  logDaysItemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) 
		{
			// The day count goes to the preference and is also passed to Logger directly.
			m_iSelDays = logDates[position];
			m_Editor.putInt("PARAM_MAXSAVEDAYS", m_iSelDays);
        	m_Editor.commit();
        	Logger.setLogMaxSaveDays(m_iSelDays);
        	bModified = true;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
    
    private AdapterView.OnItemSelectedListener  logNumbItemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) 
		{
			// Stores the entry count rather than the position: position 0 stores 100 and position
			// 5 stores 10000, and Logger receives the same value.
			m_iSelNums = logNums[position];
			m_Editor.putInt("PARAM_MAXSAVENUMB", m_iSelNums);
        	m_Editor.commit();
        	Logger.setLogMaxSaveNumb(m_iSelNums);
        	bModified = true;
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
}
