/*
 * Main menu shown after login: a grid of seven icons, each mapped by its position to a screen or
 * to logout. A click's index picks the action, so the two static arrays and the if-chain in the
 * click listener must stay in the same order. The back key and the last icon both open the same
 * confirmation dialog. Confirming closes the screen, then a worker thread clears the alarm service
 * flag, calls native logout and writes a user log entry.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.google.LibAPI;
import com.google.wsxnvs.service.AlarmService;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class DeskTopActivity extends Activity {

	/**
	 * Must not exceed the length of ImageIconIDs or IconText, or the loop in onCreate throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int GridItemCount = 7;

	private static int[] ImageIconIDs = { 
		R.drawable.dsk_realplay, 
		R.drawable.dsk_record, 
		R.drawable.dsk_photo, 
		R.drawable.dsk_settings, 
		R.drawable.dsk_log, 
		R.drawable.dsk_about, 
		R.drawable.dsk_logout
	};

	private static String[] IconText = {
		"实时视频",
		"录像回放",
		"图片抓拍",
		"系统设置",
		"日志系统",
		"关于程序",
		"注销登录"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop);

		GridView deskGridView = (GridView)findViewById(R.id.GRID_DESKICON);

		ArrayList<HashMap<String, Object>> meumList = new  ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < GridItemCount; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			// SimpleAdapter binds the Integer to the ImageView as a drawable resource id and the
			// String to the TextView, pairing keys with view ids by their position in the from and
			// to arrays.
			map.put("ItemImage", ImageIconIDs[i]);
			map.put("ItemText", IconText[i]);
			meumList.add(map);
		}

		SimpleAdapter saItem = new SimpleAdapter(this, meumList,
				R.layout.desktopitem,
				new String[] {
			"ItemImage", 
			"ItemText"
		}, 
		new int[] {
			R.id.IMAGE_ITEMICON, 
			R.id.TEXT_ITEMTIP
		});
		
		deskGridView.setAdapter(saItem);
		deskGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				if (0 == index){
					startActivity(new Intent(DeskTopActivity.this,
							DeviceListActivity.class));
				}
				else if (1 == index){
					startActivity(new Intent(DeskTopActivity.this,
							RecDirListActivity.class));
				}
				else if (2 == index){
					startActivity(new Intent(DeskTopActivity.this,
							PicDirListActivity.class));
				}
				else if (3 == index){
					startActivity(new Intent(DeskTopActivity.this, SettingsActivity.class));
				}
				else if (4 == index){
					Intent intent = new Intent(DeskTopActivity.this,
							LogListActivity.class);
					intent.putExtra("logtype", 0);
					startActivity(intent);
				}
				else if (5 == index){
					startActivity(new Intent(DeskTopActivity.this, AboutActivity.class));
				}
				else if (6 == index){
					Logout();
				}
			}
		});

	}

	//Called when your activity's start.
	@Override
	public void onStart(){
		super.onStart();

		//设置service的Context
		AppOnService.m_Context = this;
	}

	//The final call you received before your activity is destroyed
	@Override
	public void onDestroy(){

		//如果用户未注销,系统强行退出则直接设置标志停掉告警服务线程,同时不释放连接资源(我们假设程序不会死掉)
		AlarmService.m_bOnAlarmService = false;
		super.onDestroy();
	}

	//处理按键事件，主要是为了处理用户直接按手机的back键直接退出应用程序而没有设置变量的问题
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		// Returning true consumes the back key and stops the default finish, so the activity
		// closes only if the user confirms the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logout();
			bRet = true;
		}
		else{
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	private void Logout(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定注销登录吗")
		.setCancelable(false)
		.setTitle("提示")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				//注销登陆然后退出程序
				DeskTopActivity.this.finish();
				dialog.dismiss();

				// Logout runs on a separate thread so the native call does not hold the UI thread.
				// The 50 ms sleep lets finish and dismiss go first, and an interrupt just skips
				// the wait.
				new Thread(new Runnable(){public void run(){
					try{Thread.sleep(50);}
					catch(InterruptedException ex){}

					//request logout
					Log.v("tag", "RequestLogout started...");

					//如果用户未注销,系统强行退出则直接设置标志停掉告警服务线程,同时不释放连接资源(我们假设程序不会死掉)
					AlarmService.m_bOnAlarmService = false;
					LibAPI.RequestLogout();

					// The cast assumes the application object is a MyApp and throws
					// ClassCastException otherwise; getApplicationContext still works after
					// finish.
					MyApp myApp = (MyApp)getApplicationContext();
					Logger.userLogWrite("User logout: [" + myApp.getUsername() + "]");

					Log.v("tag", "RequestLogout finished...");
				}}).start();
			}
		})
		.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel only closes the dialog; the desktop stays open and the login session is
				// left as it was.
				dialog.cancel();
			}
		});

		builder.show();
	}

}
