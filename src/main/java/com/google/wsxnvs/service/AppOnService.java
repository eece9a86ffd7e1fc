/*
 * Watches, on a background thread every 500 ms, whether the app's own process is in the
 * foreground. When it leaves the foreground a single "running in background" notification is
 * posted, and when it returns that notification is cancelled. m_bNoticeShowing keeps this to one
 * show or cancel per change rather than one per poll. The activity kept in the static m_Context
 * supplies the class the notification reopens and is also read by AlarmService; onDestroy clears
 * it. Clearing m_bAppOnService ends the loop, cancels the notification and stops the service.
 */
package com.google.wsxnvs.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import com.google.wsxnvs.R;

import java.util.List;

public class AppOnService extends Service {
	
	private ActivityManager m_ActivityManager;
	private String     m_strPackageName;
	private String     m_strAppName;
	private NotificationManager m_NotificationManager = null;
	private Notification        m_Notification = null;
	/**
	 * Mirrors whether the background notification is currently posted; only the polling thread
	 * changes it.
	 */
	private boolean             m_bNoticeShowing = false;
	public static volatile boolean m_bAppOnService = false;
	/**
	 * Must be set from outside before a notification can appear; while it is null,
	 * showNotification does nothing even though m_bNoticeShowing is still set true.
	 */
	public static Activity      m_Context = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("tag", "AppOnService startup!");
		m_ActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		m_strPackageName  = this.getPackageName();
		m_strAppName = (String) getApplication().getText(R.string.app_name);
		
		m_bAppOnService = true;
		
		m_NotificationManager =  (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
	    // Reused for every post under id 0; showNotification only refreshes its text and tap
	    // intent.
	    m_Notification = new Notification(R.drawable.icon, m_strAppName ,System.currentTimeMillis()); 
		m_Notification.flags |= Notification.FLAG_ONGOING_EVENT;
		m_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
		m_Notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		m_Notification.defaults = Notification.DEFAULT_LIGHTS;
		m_Notification.ledARGB = Color.BLUE; 
		m_Notification.ledOnMS = 5000;

	    
		new Thread(new Runnable(){
			public void run(){
				appOnServiceProc();
			}
		}).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void appOnServiceProc(){
		while(m_bAppOnService){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			if(!m_bAppOnService){
				break;
			}
			if (isAppOnForeground()) {
				// Cancels only on the change back to the foreground; later foreground polls do
				// nothing until the app is hidden again.
				if (m_bNoticeShowing) {
					if (m_NotificationManager != null) {
						m_NotificationManager.cancel(0);
					}
					m_bNoticeShowing = false;
				}	
			}
			else {
				if (!m_bNoticeShowing) {
					showNotification();
					m_bNoticeShowing = true;
				}
			}	
		}
		// Removes any notification still shown, so stopping the service never leaves it behind.
		if ( m_NotificationManager != null ) {
			m_NotificationManager.cancel(0);
		}
		stopSelf();
		return;
		
	}
	
	@Override
	public void onDestroy(){
		m_Context = null;
		Log.v("tag", "AppOnService Service destroyed...");
		super.onDestroy();
	}
	
	public void showNotification() {
		if(m_Context != null ){
			CharSequence contentTitle = m_strAppName;
			CharSequence contentText  = "后台运行程序  - " +  m_strAppName;
			
			// Targets the stored activity's own class, and FLAG_ACTIVITY_SINGLE_TOP reuses that
			// activity if it is already on top instead of stacking a new copy.
			Intent notificationIntent = new Intent(m_Context, m_Context.getClass());
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(m_Context, 0, notificationIntent,
			        PendingIntent.FLAG_UPDATE_CURRENT);

			m_Notification.setLatestEventInfo(m_Context, contentTitle, contentText, contentIntent);

			m_NotificationManager.notify(0, m_Notification);
		}
	}
	
	/**
	 * Compares process names with the package name, so only the app's main process counts, and
	 * that process must report IMPORTANCE_FOREGROUND; a null process list counts as background.
	 */
	public boolean isAppOnForeground() {
        List<RunningAppProcessInfo> appProcesses = m_ActivityManager.getRunningAppProcesses();
        
        if (appProcesses == null)
                return false;
        
        for (RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(m_strPackageName)
                                && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                }
        }
        return false;
	}
}
