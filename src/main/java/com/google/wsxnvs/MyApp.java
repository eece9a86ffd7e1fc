/*
 * Holds app-wide state: login username, password, server IP address, the three alarm switches, and
 * the version and package URL read from the server's version.xml. getServerApkVersion and
 * getServerApkUrl each run getVersionAndNameFromXML while bReadedXML is false. That method reads
 * the version and name attributes of the PHONEAND element and builds the package URL from
 * ipAddress, so setIPAddress has to be called first.
 */
package com.google.wsxnvs;

import android.app.Application;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MyApp extends Application
{
    
    public final static String SharedPrefName = "SHAREDPREF";

	private String username;
	private String password;
	private String ipAddress;

	public static final String recDir = "record/";
	public static final String picDir = "picture/";
	public static final String appSaveDir = "/E-NVS/";
	
	private boolean m_bAlarmOpen; 	//是否开启报警
	private boolean m_bAlarmSound;	//是否为声音提示
	private boolean m_bAlarmVibrate;//是否为震动提示
	
	public final static int MAXLISTCOUNT = 8;
	
	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
			this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
			this.password = password;
	}
	
	public String getIPAddress()
	{
		return ipAddress;
	}

	public void setIPAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	private boolean bReadedXML = false;
	private int version = -1;
	private String apkUrl = "";
	private static String PHONE = "PHONEAND",
			NAMEATTR = "name",
			VERATTR = "version";
	// 从服务器的version.xml读取安装包版本号和文件名
	private void getVersionAndNameFromXML()
	{
		// The results are reset first and apkUrl is built only after the version parses. Any
		// failure therefore leaves version at -1 and apkUrl empty, because the catch swallows it:
		// a non-OK response, a parse error, a missing PHONEAND element or a non-numeric version.
		version = -1;
		apkUrl = "";
		HttpURLConnection httpConnection = null;
		try
		{
			String versionXML_URL = "http://";
			versionXML_URL += ipAddress;
			versionXML_URL += "/version.xml";
			URL xmlURL = new URL(versionXML_URL);
			URLConnection conn = xmlURL.openConnection();
			// The request runs on the calling thread, which waits up to 2 s to connect and 4 s for
			// each read.
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(4000);
			httpConnection = (HttpURLConnection) conn;
			if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = httpConnection.getInputStream();
				DocumentBuilderFactory dbfactory = DocumentBuilderFactory
						.newInstance();
				dbfactory.setExpandEntityReferences(false);
				DocumentBuilder db = dbfactory.newDocumentBuilder();
				Document dom = db.parse(in);
				Element docEle = dom.getDocumentElement(); 
				Element androidElement = (Element)docEle.getElementsByTagName(PHONE).item(0);
				String verStr = androidElement.getAttribute(VERATTR);
				
				version = Integer.parseInt(verStr);
				
				String apkName = androidElement.getAttribute(NAMEATTR);
				
				apkUrl = "http://";
				apkUrl += ipAddress;
				apkUrl += "/";
				apkUrl += apkName;
			}
		} catch (Exception e)
		{
		} finally
		{
			// closes the stream and its socket, whether the read went well or not
			if (httpConnection != null) httpConnection.disconnect();
		}
	}

	/**
	 * Returns -1 when the server could not be read.
	 */
	public int getServerApkVersion()
	{
		if (!bReadedXML)
		{
			getVersionAndNameFromXML();
		}
		return version;
	}

	public String getServerApkUrl()
	{
		if (!bReadedXML)
		{
			getVersionAndNameFromXML();
		}
		return apkUrl;
	}
	
	/**
	 * 是否开启报警 
	 * @return
	 */
	public boolean isAlarmOpen() {
		return m_bAlarmOpen;
	}

	public void setAlarmOpen(boolean alarmOpen) {
		this.m_bAlarmOpen = alarmOpen;
	}
	
	public boolean isAlarmSound() {
		return m_bAlarmSound;
	}

	public void setAlarmSound(boolean alarmSound) {
		this.m_bAlarmSound = alarmSound;
	}
	
	public boolean isAlarmVibrate() {
		return m_bAlarmVibrate;
	}

	public void setAlarmVibrate(boolean alarmVibrate) {
		this.m_bAlarmVibrate = alarmVibrate;
	}
}
