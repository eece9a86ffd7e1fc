/*
 * Runs a background thread that asks the native library for new alarms about once a second while
 * m_bOnAlarmService is set. Each poll that finds alarms writes every entry to the system log,
 * keeps the newest as the message, and rings or vibrates according to the MyApp settings.
 * showNotification then either posts a notification that opens LogListActivity or, if that
 * activity is registered and active, refreshes its list instead. Clearing m_bOnAlarmService from
 * outside ends the loop, which cancels the notification, undoes the subscription and stops the
 * service.
 */
package com.google.wsxnvs.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.google.LibAPI;
import com.google.wsxnvs.LogListActivity;
import com.google.wsxnvs.MyApp;
import com.google.wsxnvs.R;
import com.google.wsxnvs.tools.Logger;

public class AlarmService extends Service {
	
	private String  m_strAppName;
	private NotificationManager m_NotificationManager = null;
	private Notification        m_Notification = null;
	private boolean             m_bNoticeShowing = false;
	/**
	 * Set true on each start; the polling thread reads it twice per pass, so clearing it stops the
	 * thread within about one second.
	 */
	public  static volatile boolean m_bOnAlarmService = false;
	/**
	 * When non-null, alarms never post a notification; they only refresh this activity's list, and
	 * only while its m_bOnActivity flag is set.
	 */
	public  static LogListActivity  m_LogListActivity = null;
	private String m_strAlarmMsg;
	private Vibrator vibrator;
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("tag", "AlarmService startup!");
		
		// Paired with SubNotifyInfo(0,0), which runs once the polling loop has ended.
		LibAPI.SubNotifyInfo(0,1);
		
		m_strAppName = (String) getApplication().getText(R.string.app_name);
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// One player for the service's life, released in onDestroy.
		if (mediaPlayer == null)
			mediaPlayer = MediaPlayer.create(AlarmService.this, R.raw.alarmring);
		
		m_bOnAlarmService = true;
		
		m_NotificationManager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
	    // Built once per start and reused; showNotification only replaces its title, text and tap
	    // intent before each post under id 0, the same id AppOnService uses.
	    m_Notification = new Notification(R.drawable.icon, m_strAppName + " - 告警",System.currentTimeMillis()); 
		m_Notification.flags |= Notification.FLAG_ONGOING_EVENT;
		m_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
		m_Notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		m_Notification.defaults = Notification.DEFAULT_LIGHTS;
		m_Notification.ledARGB = Color.BLUE; 
		m_Notification.ledOnMS = 5000;

	    
		new Thread(new Runnable(){
			public void run(){
				alarmServiceProc();
			}
		}).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Sleeps first and then polls, so the first alarm check happens about one second after start.
	 */
	private void alarmServiceProc(){
		while(m_bOnAlarmService){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// Re-checked after the sleep so that a stop request made during the sleep does not
			// trigger one more poll, sound or notification.
			if(!m_bOnAlarmService){
				break;
			}
			if (isOnAlarm()) {
				showNotification();
			}
		}
		if ( m_NotificationManager != null ) {
			m_NotificationManager.cancel(0);
		}
		// Runs after the notification is cancelled, so no alarm notification stays on screen once
		// the subscription is dropped.
		LibAPI.SubNotifyInfo(0,0);
		stopSelf();
		return;
		
	}
	
	@Override
	public void onDestroy(){
		Log.v("tag", "AlarmService Service destroyed...");
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}
	
	public void showNotification() {
		// Without AppOnService's activity context nothing is shown or refreshed, but the alarms
		// were already written to the log by isOnAlarm.
		if(AppOnService.m_Context != null ){
			if (m_LogListActivity == null) {
				CharSequence contentTitle = m_strAppName + " - 告警";
				CharSequence contentText  = "实时告警: " + m_strAlarmMsg;
				
				Intent notificationIntent = new Intent(AppOnService.m_Context, LogListActivity.class);
				// The value 1 under "logtype" is passed to LogListActivity; FLAG_UPDATE_CURRENT
				// makes repeated posts replace this extra and intent in place.
				notificationIntent.putExtra("logtype", 1);
				notificationIntent.setAction(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(AppOnService.m_Context, 0, notificationIntent,
				        PendingIntent.FLAG_UPDATE_CURRENT);
				
				m_Notification.setLatestEventInfo(AppOnService.m_Context, contentTitle, contentText, contentIntent);

				m_NotificationManager.notify(0, m_Notification);
			}
			else if (m_LogListActivity.m_bOnActivity){
				m_LogListActivity.UpdateLogList();
			}
		}
	}
	
	
	/**
	 * Returns true only when the library reports at least one alarm; the sound and vibration
	 * happen here, before showNotification is called.
	 */
	public boolean isOnAlarm(){
		Log.v("tag", "LibAPI.GetAlarmList...");
		int [] pOutArray = new int[2];
		// Only pOutArray[0] is read, as the number of valid entries in alarmList.
		String []alarmList = LibAPI.GetAlarmList(pOutArray);
		Log.v("tag", "LibAPI.GetAlarmList...Lise size=" + pOutArray[0]);
		if(alarmList != null &&  pOutArray[0] > 0){
			for(int i = 0 ; i < pOutArray[0] ; i++){
				Log.v("tag", "Write log... " + alarmList[i]);
				Logger.systLogWrite( alarmList[i] );
			}
			// The newest entry is the last valid one: with a count of 3, the message uses
			// alarmList[2].
			m_strAlarmMsg = "新告警:" + alarmList[pOutArray[0]-1];
			
			MyApp appState = ((MyApp)getApplication());
			if (appState.isAlarmSound()) {	
				Log.v("tag", "sound..." );
				mediaPlayer.start();
			}
			if (appState.isAlarmVibrate()) {	
				Log.v("tag", "vibrator..." );
				//vibrate(long[] pattern, int repeat)：pattern（节奏），也就是一个参数数组，偶数个元素，双数位表示停止震动的时间，单数据位表示震动的时间，repeat（重复）是个数值参数，表示震动重复的次数，取-1为不重复，取0为一直震动。
				vibrator.vibrate(new long[] { 100, 200, 100, 200 }, -1);
			}
			return true;
		}
		return false;
	}
}
