/*
 * Runs the login screen for a video-monitoring client: it collects server address, port, user
 * name, password and an optional check code, then logs in through LibAPI. A click validates the
 * fields, shows a progress dialog and, after a short pause on a worker thread, posts mLoginMessage
 * to m_Handler so Login runs on the UI thread. Login checks for a newer package version before
 * calling LoginProc. On success, saveLoginParams runs on a background thread before
 * DeskTopActivity starts. The server list is kept in shared preferences as four parallel
 * ";"-joined strings. GetLoginParams reads those lists into the m_str*List arrays, and both
 * onStart and the spinner listener use them.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.LibAPI;
import com.google.wsxnvs.service.AlarmService;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.Logger;
import com.google.wsxnvs.tools.SDGetter;
import com.google.wsxnvs.tools.Screen;
import com.google.wsxnvs.tools.StDev;

import java.util.regex.Pattern;

public class NVSClientActivity extends Activity 
{
	/**
	 * Parallel arrays from the stored lists: index i of all four describes one saved server.
	 */
	private String	    []       m_strAddrList  = null;
	private String	    []       m_strPortList  = null;
	private String	    []       m_strUserList = null;
	private String	    []       m_strPswdList = null;
	
	private ArrayAdapter<String> adapter  = null;
	private EditText    mAddrText;
	private EditText    mPorNumText;
	private EditText    mUsernameText;
	private EditText    mPasswordText;
	private EditText    mCheckCodeText; 

	
	private CheckBox    mSavePsswrdCheckBox;
	private CheckBox    mSpeedLoginCheckBox;
	private Button      mLoginButton;
    
    private String      ipAddresString = "";
    /**
     * Default port; it is replaced by the validated field value on each login click.
     */
    private int          portNum = 9901;
    private String      userString = "";
    private String       pswdString = "";
    private String      codeString = "";
    
    /**
     * Set once LibAPI.InitLibInstance succeeds, so the library is only initialized once per
     * activity; onDestroy deletes the instance.
     */
    private boolean      bInited = false;
    
	private ProgressDialog progressDialog = null;
	/**
	 * Created during field initialization, so it is bound to the UI thread's looper and posted
	 * runnables run on that thread.
	 */
	final Handler m_Handler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginlayout);
             
        // Starts AppOnService only when its static flag shows it is not already running; onKeyDown
        // and onDestroy clear that flag.
        if( false == AppOnService.m_bAppOnService ) 
        	startService(new Intent(NVSClientActivity.this, AppOnService.class));

        Display display = getWindowManager().getDefaultDisplay(); 
    	int iWidth = display.getWidth(); 
    	int iHeight = display.getHeight(); 
    	// Width is taken as the shorter side and height as the longer, so the values do not depend
    	// on orientation; for example a 1280x720 display gives width 720, height 1280 and a top
    	// margin of 1280/20 = 64.
    	Screen.iScrnWidth = (iWidth < iHeight) ? iWidth : iHeight;   	
    	Screen.iScrnHeight = (iWidth > iHeight) ? iWidth : iHeight; 
    	
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LINEARLAYOUT_01);
	    final LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)linearLayout.getLayoutParams(); 
	    linearParams.topMargin = Screen.iScrnHeight / 20;  		 
	    linearLayout.setLayoutParams(linearParams);
        
        mAddrText = (EditText)findViewById(R.id.EDIT_SRVADDR); 
        mAddrSelSpinner = (Spinner)findViewById(R.id.SPINNER_SRVADDR);
        mPorNumText = (EditText)findViewById(R.id.EDIT_PORT);
        mUsernameText = (EditText)findViewById(R.id.EDIT_USERNAME);
        mPasswordText = (EditText)findViewById(R.id.EDIT_PASSWORD);
        mSavePsswrdCheckBox = (CheckBox)findViewById(R.id.CHECH_SAVEPSWD);
        mSpeedLoginCheckBox = (CheckBox)findViewById(R.id.CHECK_LOGINMODE);
        
        mCheckCodeText = (EditText)findViewById(R.id.EDIT_CHECKCODE);
	    
	    mLoginButton = (Button)findViewById(R.id.BTN_LOGIN);
	    mLoginButton.setOnClickListener(onclicklistener);
	    
	    mSavePsswrdCheckBox.setChecked(true);
	    mSpeedLoginCheckBox.setChecked(false);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("您好");
		builder.setMessage("欢迎使用示例视频监控^_^");
		
		AlertDialog alertdialog = builder.create();
		alertdialog.show(); 
    }
    
    @Override
    public void onStart() { 
    	super.onStart(); 
    	
    	AppOnService.m_Context = NVSClientActivity.this;
    	 	
    	// Without stored lists the spinner holds only the "new server" entry at index 0.
    	String strServerAddrListPref[] = new String[1]; 
    	if( GetLoginParams() )  
    	{
    		// The loop stops at the shortest of the four arrays, so listsize is the number of
    		// complete entries; with 3 addresses but 2 ports it is 2.
    		int listsize = 0;    		
        	for( listsize = 0; listsize < m_strAddrList.length; ++listsize )
        	{
        		if( listsize >= m_strPortList.length || 
                		listsize >= m_strUserList.length || listsize >= m_strPswdList.length )
                	break;
        	}
        	
        	// Slot 0 is kept for the "new server" entry, so spinner position p maps to stored
        	// index p-1 in onitemselectedlistener.
        	strServerAddrListPref = new String[listsize + 1];
        	for( int i = 0; i < listsize; ++i )
        	{
        		strServerAddrListPref[i + 1] = m_strAddrList[i];
        	}  
    	} 	
    	strServerAddrListPref[0] = "新服务器地址..."; 

       
		adapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, strServerAddrListPref);  
		// Specify the layout to use when the list of choices appears  
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mAddrSelSpinner.setAdapter(adapter);  
        mAddrSelSpinner.setPrompt("请选择服务器");  
        mAddrSelSpinner.setOnItemSelectedListener(onitemselectedlistener);  
        // Selecting position 0 fires the listener, which fills the fields with the default server
        // values.
        mAddrSelSpinner.setSelection(0);	
     }
    
    private boolean checkUpdate()
    {
    	// Stays 1 if the package lookup fails, so any server version above 1 then counts as newer.
    	int currentVersion = 1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.google.wsxnvs",  
                    0);
            currentVersion = info.versionCode;           
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        MyApp appState = ((MyApp)getApplicationContext());    
        int serverVersion = appState.getServerApkVersion();
        
        Log.v("tag", "currentVersion="+currentVersion+"  serverVersion="+serverVersion);
        // Only a strictly greater server versionCode asks for an update; equal versions log in
        // directly.
        return currentVersion < serverVersion;
    }
    
   public void LoginProc()
    { 

		// If initialization fails, the progress dialog is dismissed and the login is abandoned;
		// bInited stays false, so the next attempt retries initialization.
		if( bInited == false )
		{
			int iRet = LibAPI.InitLibInstance();
			if( iRet < 0 ) 
			{
				if(progressDialog != null)
					progressDialog.dismiss();
				
				return;
			}
			else 	bInited = true;

		}
	
		int iLoginRet = 0;
		// An empty check code uses plain RequestLogin; any entered code switches to
		// RequestLoginEx.
		if( codeString.equals("") )
			iLoginRet = LibAPI.RequestLogin(ipAddresString, portNum, userString, pswdString);
		else 
			iLoginRet = LibAPI.RequestLoginEx(ipAddresString, portNum, userString, pswdString, codeString);
		if( 0 != iLoginRet )
		{	    
			// Code -11 only closes the dialog and shows no message; every other nonzero code shows
			// a toast, with unknown codes shown as a number.
			if( iLoginRet == -11 )
			{
				if(progressDialog != null)
					progressDialog.dismiss();
			}
			else 
			{
				String strMsg;
				switch(iLoginRet) 
				{
				case 1:
					strMsg = "用户名或者密码错误";
					break;
				case 5:
					strMsg = "验证码错误";
					break;
				case 6:
					strMsg = "用户没有激活";
					break;
				case 7:
					strMsg = "用户过期";
					break;
				default:
					strMsg = "登录设备失败，错误码 " + Integer.toString(iLoginRet);
				}
	
				Toast toast = Toast.makeText(NVSClientActivity.this, strMsg, Toast.LENGTH_LONG);
				toast.show();
				
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		}
		else 
		{ 	    
			progressDialog.setMessage("初始化...");
		
			// Runs on a worker thread so the "initializing" message shows while the 500 ms pause,
			// the preference writes and the start of DeskTopActivity take place.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					saveLoginParams(); 
					if(progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					startActivity(new Intent( NVSClientActivity.this, DeskTopActivity.class ));
		
				}
			}).start();			
		}
	}
    
    /**
     * Posted to m_Handler by the click thread, so Login and its dialogs run on the UI thread.
     */
    final Runnable mLoginMessage = new Runnable() 
	{
        public void run()  
		{
            Login();
        }
    };	
	
	 /**
	  * When a newer version exists, the progress dialog is hidden and the user chooses: "yes"
	  * opens UpdateActivity without logging in, and "no" shows the dialog again and continues with
	  * LoginProc.
	  */
	 public void Login() { 	
		 	boolean hasnew=checkUpdate();
		 	if(hasnew){
		 		if(progressDialog != null)
					progressDialog.hide();
		 		 new AlertDialog.Builder(this)
		          .setTitle("更新")
		          .setCancelable(false)
		          .setMessage("软件有新的版本，是否更新？")
		          .setPositiveButton("是",new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent in=new Intent(NVSClientActivity.this, UpdateActivity.class );
							startActivity(in);
							if(progressDialog != null) {
								progressDialog.dismiss();
							}
						}})
				  .setNegativeButton("否",new DialogInterface.OnClickListener(){

			            @Override
			            public void onClick(DialogInterface dialog, int which) {		 
			            	progressDialog.show();
			            	LoginProc();		 
			            }

			        }).show();
		 	}else
		 	{		 		
		 		LoginProc();
		 	}    	
	 }
	 
	 private boolean GetLoginParams()
	 {	    	
	 	SharedPreferences settings = getSharedPreferences(MyApp.SharedPrefName,  MODE_PRIVATE);
	 	
	 	// The default ";" splits to an empty array, because split drops trailing empty strings, so
	 	// a first run gives zero stored servers.
	 	String	strIPList  = settings.getString("PARAM_IPLIST",  ";");
	 	m_strAddrList = strIPList.split(";");
	 	
	 	String strPortList = settings.getString("PARAM_PORTLIST",  ";");
	 	m_strPortList = strPortList.split(";");
	 	
	 	String strUserList = settings.getString("PARAM_USERLIST",  ";");
	 	m_strUserList = strUserList.split(";");
	 	
	 	String strPswdList = settings.getString("PARAM_PSWDLIST",  ";");
	 	m_strPswdList = strPswdList.split(";");
	 	
	 	// String.split never returns null, so this is true whenever all four preferences could be
	 	// read.
	 	return ((m_strAddrList != null) &&
	 		(m_strPortList != null) &&
	 		(m_strUserList != null) &&
	 		(m_strPswdList != null));	
	 }
	 
	 /**
	  * Builds a most-recent-first list capped at MyApp.MAXLISTCOUNT, dropping any older entry with
	  * the same address. With stored A;B;C and a saved login to B, it starts "B;" with one slot
	  * less, skips B (which gives that slot back) and yields B;A;C;. When not saving, the current
	  * address is not added, and its old entry is still skipped, so it leaves the list.
	  */
	 private void saveLoginParams()
	 {
 	     // a server whose fields hold the lists' separator ';' can't be stored in them
 	     boolean bSave = mSavePsswrdCheckBox.isChecked() && !(ipAddresString + userString + pswdString).contains(";");
 	    	
	     String saveIplistString = "";
	 	 String savePortlistString = "";
	 	 String saveUserlistString = "";
	 	 String savePswdlistString = "";
	 	
	 	// the current server goes first when saved; the rest of the stored list follows
	 	int maxlistcount = MyApp.MAXLISTCOUNT;
	 	// Reserving one slot for the current server keeps the total within MAXLISTCOUNT.
	 	if( bSave )
	 	{
	 	     saveIplistString = ipAddresString + ";";
	 	     savePortlistString = Integer.toString(portNum) + ";";
	 	     saveUserlistString = userString + ";";
	 	     savePswdlistString = pswdString + ";";
	 	     maxlistcount = MyApp.MAXLISTCOUNT - 1;
	 	}
	 		
	 	for( int i = 0; i < maxlistcount; ++i )
	 	{
	 		// Stops at the end of the shortest stored array, so entries with missing fields are
	 		// never written back.
	 		if (i >= m_strAddrList.length || 
	 			i >= m_strPortList.length || 
	 			i >= m_strUserList.length || i >= m_strPswdList.length )
	 		break;
	 		
	 		if (false == ipAddresString.equals(m_strAddrList[i]))
	 		{
	 		   saveIplistString += m_strAddrList[i] + ";";
	 		   savePortlistString += m_strPortList[i] + ";";
	 		   saveUserlistString += m_strUserList[i] + ";";
	 		   savePswdlistString += m_strPswdList[i] + ";";
	 		}
	 		else
	 		{
	 		   maxlistcount = MyApp.MAXLISTCOUNT;
	 		}
	 	} 		
	 	// an empty list is stored as ";", which splits into no entries
	 	if( saveIplistString.equals("") )
	 		saveIplistString = savePortlistString = saveUserlistString = savePswdlistString = ";";
 	
 	SharedPreferences settings = getSharedPreferences(MyApp.SharedPrefName,  MODE_PRIVATE);
 	StDev sd = SDGetter.GetStDev();
 	// Reloads the other settings each login, using defaults of 30 days and 500 files for log
 	// retention and alarms off.
 	sd.strSavePath = settings.getString("PARAM_SAVEPATH", sd.strDefaultRootPath);
 	int iMaxSaveDays = settings.getInt("PARAM_MAXSAVEDAYS", 30);	
 	Logger.setLogMaxSaveDays( iMaxSaveDays );

 	int iMaxSaveNumb = settings.getInt("PARAM_MAXSAVENUMB", 500);	
 	Logger.setLogMaxSaveNumb( iMaxSaveNumb );	  

	boolean bAlarmOpen = settings.getBoolean("PARAM_OPENALARM", false);	
	boolean bAlarmSound = settings.getBoolean("PARAM_SOUND", false);
	boolean bAlarmVirbr = settings.getBoolean("PARAM_VIBRATE", false);
 	
	MyApp app = ((MyApp)getApplication());
	app.setAlarmOpen( bAlarmOpen );
	app.setAlarmSound( bAlarmSound );
	app.setAlarmVibrate( bAlarmVirbr ); 
	// AlarmService is started only when alarms are enabled and its flag shows it is not running.
	if( bAlarmOpen && false == AlarmService.m_bOnAlarmService ) 
	startService(new Intent(NVSClientActivity.this, AlarmService.class));

	SharedPreferences.Editor editor = settings.edit();
 	editor.putString("PARAM_IPLIST", saveIplistString);
 	editor.putString("PARAM_PORTLIST", savePortlistString);
 	editor.putString("PARAM_USERLIST", saveUserlistString);
 	editor.putString("PARAM_PSWDLIST", savePswdlistString);
 	// The four lists are written in one commit, so they stay parallel.
 	editor.commit();

 	 Logger.delOutDated();
 	 app.setUsername( userString );
 	 app.setPassword( pswdString );
  	 // The log entry is written after the old logs are purged.
  	 Logger.userLogWrite("User login: [" + userString + "]");
	 }

	private View.OnClickListener onclicklistener = new View.OnClickListener() 
	 {  
	        public void onClick(View v) { 
	        	// Each check returns early with a toast, so nothing is stored and no dialog
	        	// appears until all fields pass.
	        	if( v.getId() == R.id.BTN_LOGIN ) 
	        	{ 
	            	ipAddresString = mAddrText.getText().toString(); 
	            	if( ipAddresString.equals("") )
	            	{
	            		Toast.makeText(NVSClientActivity.this, "请输入服务器地址", Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	        		
	            	String portsString = mPorNumText.getText().toString(); 
	            	if( portsString.equals("") )
	            	{
	            		Toast.makeText(NVSClientActivity.this, "请输入端口号", Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	
	            	// Allowing at most five digits keeps parseInt from overflowing; the range
	            	// check then rejects values such as "70000" or "0", while "00080" is accepted
	            	// as port 80.
	            	Pattern pattern = Pattern.compile("[0-9]{1,5}");

	        		if (!pattern.matcher(portsString).matches() || Integer.parseInt(portsString) < 1 || Integer.parseInt(portsString) > 65535)
	        		{   
	        			Toast.makeText(NVSClientActivity.this, "端口号输入错误", Toast.LENGTH_SHORT).show();
	            		return;
	        		}
	        		
	        		portNum = Integer.parseInt(portsString);
		            	 
	            	userString = mUsernameText.getText().toString();
	            	pswdString = mPasswordText.getText().toString();             	
	            	
	            	if( userString.equals("") || pswdString.equals("") )
	            	{
	            		Toast.makeText(NVSClientActivity.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
	            		return;
	            	}             		              	
	            		           	
	            	
	            	codeString = mCheckCodeText.getText().toString();
	            	
	            	// The login-mode checkbox sets a static mode read by DeviceListActivity: 1
	            	// when checked, 0 otherwise.
	            	CheckBox modeCheckBox = (CheckBox)findViewById(R.id.CHECK_LOGINMODE);
					if( modeCheckBox.isChecked() ) DeviceListActivity.iLoginMode = 1;
					else 	DeviceListActivity.iLoginMode = 0;
	            	
	            	MyApp appState = ((MyApp)getApplicationContext());
	                appState.setPassword( pswdString );
	                appState.setIPAddress( ipAddresString );
	            	
	                // This dialog is the one that LoginProc, Login and saveLoginParams later
	                // update or dismiss.
	                progressDialog = ProgressDialog.show(NVSClientActivity.this, 
	                                                       "登录", 
	                                                       "正在登录,请稍候..");
	            	     
	            	// The worker pauses 500 ms so the progress dialog appears before the login
	            	// work, and that work is then handed back to the UI thread via m_Handler.
	            	Thread t = new Thread( new Runnable() 
	            	{       
	            		public void run()  
	            		{   
	            			try { Thread.sleep(500);    }
	            			catch (InterruptedException e) { }          			
	            			m_Handler.post(mLoginMessage);  
		                            }
	            	});  
		                    t.start(); 
	            	} 
	        	} 
	  };

	   private AdapterView.OnItemSelectedListener onitemselectedlistener = new AdapterView.OnItemSelectedListener() 
	   { 
	        public void onItemSelected(AdapterView<?> parent, android.view.View v, int position,  long id)  
	        {  
				// Position 0 is the "new server" entry and fills the fields with fixed default
				// values.
				if( position == 0 )
				{
					mAddrText.setText("203.0.113.10");
					mAddrText.requestFocus();
					mPorNumText.setText("9901");
					mUsernameText.setText("guest");
					mPasswordText.setText("GUEST_PASSWORD_PLACEHOLDER");
				}
				else 
				{  
					// position-1 is within every array, because onStart built the spinner from the
					// shortest array's length.
					mAddrText.setText(m_strAddrList[position-1]);
		            mPorNumText.setText(m_strPortList[position-1]);
		            mUsernameText.setText(m_strUserList[position-1]);
		            mPasswordText.setText(m_strPswdList[position-1]); 
				}
	        }  
			
	        public void onNothingSelected(AdapterView<?> parent) 
	        { 
	        }  
	    }; 
	    private Spinner mAddrSelSpinner;
	    
	    @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event){  
	    	// Back only clears the service flag; the key still goes to the default handling, which
	    	// closes the activity.
	    	if ((keyCode == KeyEvent.KEYCODE_BACK) ){ 
	    		Log.v("tag", "Login KeyEvent.KEYCODE_BACK");
	    		AppOnService.m_bAppOnService = false;	
		    	
	    	}
	    	return super.onKeyDown(keyCode, event); 
	    	} 
	    /**
	     * Clears the service flag and releases the LibAPI instance created in LoginProc before the
	     * activity is destroyed.
	     */
	    protected void onDestroy()
	    {
	    	AppOnService.m_bAppOnService = false;	
	    	LibAPI.DeleteLibInstance();
	    	super.onDestroy();
	    }
}
