/*
 * Fills the about screen with the app name, the installed package's version name and a fixed
 * release label, and on start registers itself as the context the service uses.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.wsxnvs.service.AppOnService;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		String strNameVer = "";
		try {
			// If the package lookup throws NameNotFoundException, the exception is swallowed and
			// the version line is left blank.
			PackageInfo packInfo = this.getPackageManager().getPackageInfo( "com.google.wsxnvs", 0);
			strNameVer = "版本：" + packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		TextView txtName = (TextView)findViewById(R.id.TEXT_ABOUT_APPNAME);
		txtName.setText(R.string.app_name);

		TextView txtVer = (TextView)findViewById(R.id.TEXT_ABOUT_VERSIONNAME);
		txtVer.setText(strNameVer);

		TextView txtRelease = (TextView)findViewById(R.id.TEXT_ABOUT_RELEASEDATE);
		txtRelease.setText("日期：" + "2013/11/22");
	}

	@Override
	public void onStart(){
		super.onStart();

		//当是顶层activity时,设置service activity context
		AppOnService.m_Context = this;
	}
}
