/*
 * Lets the user view, add and delete saved servers, each made of an address, port, user and
 * password kept in shared preferences. onCreate reads the four lists into fields, and
 * LoadServerList turns them into list rows. The add button opens a dialog after a short
 * pressed-image delay, and a long press on a row asks whether to delete it. Both paths rewrite the
 * four fields in step and end in SaveSrvList, which commits them and reloads the rows, so the
 * fields, the stored values and the list keep one order.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.wsxnvs.service.AppOnService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ServerListActivity extends Activity {

	private ImageButton m_TitleBtnLeftButton;
	private ImageButton m_TitleBtnRightButton;
	private ListView m_ServerListView;
	
	/**
	 * Address of the row last long-pressed; the delete confirmation removes the entry whose
	 * address equals it.
	 */
	private String m_strCurClickAddr;
	
	private String m_strAddrList;
	private String m_strPortList;
	private String m_strUserList;
	private String m_strPswdList;
	
    /**
     * Servers live in four parallel ';'-terminated strings (address, port, user, password). Entry
     * i of each belongs to the same server, so every edit must touch all four together. An empty
     * list is ";", as is the default.
     */
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        setContentView(R.layout.serverlist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settingstitle);
        
        m_TitleBtnLeftButton  = (ImageButton) findViewById(R.id.IMGBTN_LEFTBTN);
        m_TitleBtnLeftButton .setImageResource(R.drawable.cancelset);
        m_TitleBtnLeftButton .setOnClickListener(onclicklistener); 
        TextView tittleText = (TextView) findViewById(R.id.TEXT_TITLETEXT);
        tittleText.setText("服务器列表");
        m_TitleBtnRightButton = (ImageButton) findViewById(R.id.IMGBTN_RIGHTBTN);
        m_TitleBtnRightButton.setImageResource(R.drawable.addsrv);  
        m_TitleBtnRightButton.setOnClickListener(onclicklistener);
        m_ServerListView = (ListView)findViewById(R.id.LIST_SRV);
        m_ServerListView.setOnItemLongClickListener(onItemLongClickListener);
        
        SharedPreferences settings = getSharedPreferences(MyApp.SharedPrefName, MODE_PRIVATE);
        // A missing key falls back to ";", which split(";") turns into zero entries, so with
        // nothing stored the list shows no rows.
        m_strAddrList = settings.getString("PARAM_IPLIST", ";");
        Log.v("tag","m_strAddrList = " + m_strAddrList);
        m_strPortList = settings.getString("PARAM_PORTLIST", ";");
        Log.v("tag","m_strPortList = " + m_strPortList);
        m_strUserList = settings.getString("PARAM_USERLIST", ";");
        Log.v("tag","m_strUserList = " + m_strUserList);
        m_strPswdList = settings.getString("PARAM_PSWDLIST", ";");
        Log.v("tag","m_strPswdList = ****");
        LoadServerList();
    }
    
    public void onStart() {
    	super.onStart();
    	// Stores this activity in the static AppOnService.m_Context each time it starts;
    	// SetPathActivity writes the same field.
    	AppOnService.m_Context = this;
    }
       
    /**
     * Created with the activity on the UI thread, so the delayed runnables run there after the
     * pressed button image has been drawn.
     */
    private Handler m_Handler = new Handler();
    private View.OnClickListener onclicklistener = new View.OnClickListener() { 
    	@Override
    	public void onClick(View v) 
    	{ 
    		if(v.getId() == R.id.IMGBTN_LEFTBTN) 
    		{ 
    			ServerListActivity.this.finish();    			
    		}
    		else if(v.getId() == R.id.IMGBTN_RIGHTBTN) 
    		{ 
    			// Shows the pressed image now; m_rShowDlg restores the normal image and goes on
    			// 200 ms later.
    			m_TitleBtnRightButton.setImageResource(R.drawable.addsrv_2);
    			m_Handler.postDelayed(m_rShowDlg, 200);
    		} 
    	}
    }; 
    
    private Runnable m_rShowDlg = new Runnable()
    {  
    	public void run()
    	{
    		m_TitleBtnRightButton.setImageResource(R.drawable.addsrv);
    		// Entry count check: "a;b;" splits to 2 entries and ";" to 0, so a new server is
    		// refused once the list holds MyApp.MAXLISTCOUNT entries.
    		String[] tmpAddrList = m_strAddrList.split(";");
    		if (tmpAddrList!= null && tmpAddrList.length >= MyApp.MAXLISTCOUNT)
    		{
    			Toast.makeText(ServerListActivity.this,"不能再新增,最多 8个", Toast.LENGTH_SHORT).show();
    		}
    		else
    		{
    			ShowAddDlg();
    		}
    	}
    };
       
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			String[] tmpAddrList;
			tmpAddrList = m_strAddrList.split(";");
			// arg2 is the row position, and LoadServerList builds rows in list order, so it
			// indexes the same entry here.
			m_strCurClickAddr = tmpAddrList[arg2];
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ServerListActivity.this);
			builder.setTitle("提示")
			.setMessage("确定要删除服务器地址吗")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialog, int id) {
					int i;
					// Rebuilds all four lists, copying each entry whose address differs from the
					// clicked one; the add dialog refuses duplicate addresses, so one entry goes.
					// Example: "a;b;c;" with b clicked becomes "a;c;", and the same index drops
					// out of the port, user and password lists.
					String []addrStrings = m_strAddrList.split(";");
					String []portStrings = m_strPortList.split(";");
					String []userStrings = m_strUserList.split(";");
					String []pswdStrings = m_strPswdList.split(";");
					
					m_strAddrList = "";
					m_strPortList = "";
					m_strUserList = "";
					m_strPswdList = "";
					
					for (i = 0;i < MyApp.MAXLISTCOUNT;i++)
					{
						// Stops at the shortest of the four lists, so a list with fewer stored
						// entries is never read past its end.
						if (i >= addrStrings.length || i >= portStrings.length || i >= userStrings.length || i >= pswdStrings.length)
						{
							break;
						}
						
						if (!m_strCurClickAddr.equals(addrStrings[i]))
						{
							m_strAddrList += addrStrings[i] + ";";
							m_strPortList += portStrings[i] + ";";
							m_strUserList += userStrings[i] + ";";
							m_strPswdList += pswdStrings[i] + ";";
						}
					}
					// Removing the last entry leaves empty strings; they go back to the ";"
					// empty-list form that the add path and the defaults use.
					if (m_strAddrList.equals(""))
						m_strAddrList = m_strPortList = m_strUserList = m_strPswdList = ";";
					
					SaveSrvList("删除成功");
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			builder.show();	
			// Returning false leaves the long press unconsumed.
			return false;
		}
    	
    };

	/**
	 * Builds the add dialog. Its OK listener validates the four fields and then either appends one
	 * entry to every list and saves, or shows a toast and leaves bCloseDlg false.
	 */
	private void ShowAddDlg() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View dlgView = factory.inflate(R.layout.addsrvdlg, null); 
		
		final AlertDialog dlg = new AlertDialog.Builder(this)
		.setTitle("添加服务器")
		.setView(dlgView)
		.setPositiveButton("确定",  new DialogInterface.OnClickListener() {  
			
		public void onClick(DialogInterface dialog, int which) {  
			boolean bCloseDlg = true;
            EditText AddrEdit  = (EditText)dlgView.findViewById(R.id.EDIT_ADDIP);
            EditText PortEdit  = (EditText)dlgView.findViewById(R.id.EDIT_ADDPORT);
            EditText UserEdit  = (EditText)dlgView.findViewById(R.id.EDIT_ADDUSER);
            EditText PswdEdit  = (EditText)dlgView.findViewById(R.id.EDIT_ADDPSWD);
            
            String strAddr = AddrEdit.getText().toString();
            String strPort = PortEdit.getText().toString();
            String strUser = UserEdit.getText().toString();
            String strPswd = PswdEdit.getText().toString();
            
            if (strAddr == null || strAddr.equals("")
            	|| strPort == null || strPort.equals("")
            	|| strUser == null || strUser.equals("")
            	|| strPswd == null || strPswd.equals(""))
            {
            	Toast.makeText(ServerListActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
            	bCloseDlg = false;
            }
            else if ((";" + m_strAddrList).contains(";" + strAddr + ";"))
            {
            	Toast.makeText(ServerListActivity.this, "该地址已经存在", Toast.LENGTH_SHORT).show();
            	bCloseDlg = false;
            }
            else if ((strAddr + strPort + strUser + strPswd).contains(";"))
            {
            	Toast.makeText(ServerListActivity.this, "不能包含字符 ;", Toast.LENGTH_SHORT).show();
            	bCloseDlg = false;
            }
            else
            {
            	if (m_strAddrList.equals(";"))
            		m_strAddrList = m_strPortList = m_strUserList = m_strPswdList = "";
            	m_strAddrList += strAddr + ";";
            	m_strPortList += strPort + ";";
            	m_strUserList += strUser + ";";
            	m_strPswdList += strPswd + ";";
            	
            	SaveSrvList("服务器添加成功");
            }
            
            // keep the dialog open when the input was rejected
            try {   
            	// Writes the private mShowing field declared on the dialog's superclass with the
            	// close decision; any reflection exception is swallowed.
            	Field field = dialog.getClass().getSuperclass().getDeclaredField(   
            			"mShowing" );   
            	field.setAccessible( true );   

            	field.set(dialog, bCloseDlg);   
			} catch (Exception e) {   
			}
		}
		})
		.setNegativeButton("取消",  new DialogInterface.OnClickListener() {  
		public void onClick(DialogInterface dialog, int which) {  
			try {   
            	Field field = dialog.getClass().getSuperclass().getDeclaredField(   
            			"mShowing" );   
            	field.setAccessible( true );   

            	// Sets the field back to true, so Cancel can close the dialog even after a
            	// rejected entry set it to false.
            	field.set(dialog, true);   
			} catch (Exception e) {   
			}
		}
		}).create();
		
		dlg.show();
	}

	private void LoadServerList() {
        // One row per address; port and user are read at the same index, so those lists need at
        // least as many entries as the address list.
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        
        String[] addrStrings = m_strAddrList.split(";");
        String[] portStrings = m_strPortList.split(";");
        String[] userStrings = m_strUserList.split(";");
        for(int i = 0 ;i < addrStrings.length;i++)
    	{
    		HashMap<String, Object> map = new HashMap<String, Object>();  		
    		map.put("addr", "地址: " + addrStrings[i]);
    		map.put("port", "端口: " + portStrings[i]);
    		map.put("user", "用户: " + userStrings[i]);
    		// The stored password is never shown; every row displays a fixed mask.
    		map.put("pswd", "密码: " + "****");
    		listItem.add(map);
    	}

        
        SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,
        		R.layout.srvlistitem,               
                 new String[] {"addr","port","user","pswd"},      
                 new int[] {R.id.TEXT_ITEMIP,R.id.TEXT_ITEMPORT,R.id.TEXT_ITEMUSER,R.id.TEXT_ITEMPSWD}
            );
        
        m_ServerListView.setAdapter(listItemAdapter);
	}
    
	private void SaveSrvList(String strMsg)
	{
        SharedPreferences settings = getSharedPreferences(MyApp.SharedPrefName, MODE_PRIVATE);  
        SharedPreferences.Editor editor = settings.edit();  
        editor.putString("PARAM_IPLIST", m_strAddrList);  
        editor.putString("PARAM_PORTLIST", m_strPortList); 
        editor.putString("PARAM_USERLIST", m_strUserList); 
        editor.putString("PARAM_PSWDLIST", m_strPswdList); 
        // commit writes synchronously before the toast; the rows are then rebuilt from the fields,
        // not reread from preferences.
        editor.commit();
        
        Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
        
		LoadServerList();
	}
}
