/*
 * Lets the user browse directories and pick one as a save path, returned to the caller as the
 * "savepath" extra with RESULT_OK. Browsing starts at the save path held by SDGetter's StDev.
 * Tapping a row descends into that child, the left button climbs to the parent, and the right
 * button checks the path with isPathAvailable before returning it. strCurSetPathTmp holds the
 * current path, and LoadChildDirList lists its subdirectories and disables both buttons at the
 * /mnt top or an empty path.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.SDGetter;
import com.google.wsxnvs.tools.StDev;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SetPathActivity extends Activity {
	
	private ImageButton m_TitleBtnLeftButton;
	private ImageButton m_TitleBtnRightButton;
	private TextView m_ShowCurPath;
	private ListView m_ListChildDiView;
	private ArrayList<HashMap<String, Object>> listItemdata;
	private SimpleAdapter ListItemAdapter;
	/**
	 * Names of the listed child directories in row order; the item click reads the tapped name by
	 * position from here.
	 */
	private ArrayList<String> items = null;
	
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        setContentView(R.layout.setpath);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settingstitle);
        
        
        m_TitleBtnLeftButton  = (ImageButton) findViewById(R.id.IMGBTN_LEFTBTN);
        m_TitleBtnLeftButton.setImageResource(R.drawable.uplv); 
        m_TitleBtnLeftButton .setOnClickListener(onclicklistener); 
        TextView tittleText = (TextView) findViewById(R.id.TEXT_TITLETEXT);
        tittleText.setText("路径设置");  
        m_TitleBtnRightButton  = (ImageButton) findViewById(R.id.IMGBTN_RIGHTBTN);    	
        m_TitleBtnRightButton.setImageResource(R.drawable.saveset);  
        m_TitleBtnRightButton.setOnClickListener(onclicklistener); 
        m_ShowCurPath = (TextView)findViewById(R.id.TEXT_CURPATH);
        m_ListChildDiView= (ListView)findViewById(R.id.LIST_CHILDDIRS);
        m_ListChildDiView.setOnItemClickListener(itemClickListener);  
        
        strCurSetPathTmp = SDGetter.GetStDev().strSavePath;
        LoadChildDirList(true);
    }
    
    public void onStart() {
    	super.onStart();
    	// Stores this activity in the static AppOnService.m_Context each time it starts.
    	AppOnService.m_Context = this;
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()   
    {   
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) 
		{             
	           // Appends the tapped child name, so "/mnt/sdcard" and row "DCIM" give
	           // "/mnt/sdcard/DCIM".
	           strCurSetPathTmp += "/" + items.get(pos);
	           LoadChildDirList(true);
		}   
    };
    
    /**
     * Directory being browsed; it is returned only when the right button's availability check
     * passes.
     */
    private String strCurSetPathTmp;
    private Handler m_Handler = new Handler();
    private View.OnClickListener onclicklistener = new View.OnClickListener() { 
    	@Override
    	public void onClick(View v) 
    	{  
    		if(v.getId() == R.id.IMGBTN_LEFTBTN) 
        	{  
    			m_TitleBtnLeftButton.setImageResource(R.drawable.uplv_2);
    			// Pressed image first; each runnable runs 300 ms later and sets the final image.
    			m_Handler.postDelayed(m_rEndClickLeft, 300);
        	} 
        	else if(v.getId() == R.id.IMGBTN_RIGHTBTN) 
        	{ 
        		m_TitleBtnRightButton.setImageResource(R.drawable.pathok_2);
    			m_Handler.postDelayed(m_rEndClickRight, 300);
        	}
    	

    	} 
    }; 
    
    private Runnable m_rEndClickLeft = new Runnable()
    {  
    	public void run()
    	{ 
    		File curFile = new File(strCurSetPathTmp);
    		File parentFile = curFile.getParentFile();
			// The filesystem root has no parent, so the path stays where it is.
			if (parentFile != null)
			{
				strCurSetPathTmp = parentFile.getAbsolutePath();
				// Passing false keeps LoadChildDirList from re-enabling the buttons; the check
				// below sets enable state and images itself. Example: climbing from "/mnt/sdcard"
				// gives "/mnt", which disables both buttons.
				LoadChildDirList(false);
			}
			
			if(strCurSetPathTmp.equals("/mnt/")||strCurSetPathTmp.equals("/mnt")||strCurSetPathTmp.equals("mnt")||strCurSetPathTmp.equals("") )
			{
				Log.v("TAG","button disabled!!!!");
				m_TitleBtnLeftButton.setEnabled(false);	
				m_TitleBtnRightButton.setEnabled(false);
				m_TitleBtnLeftButton.setImageResource(R.drawable.uplv_3);
				m_TitleBtnRightButton.setImageResource(R.drawable.pathok_3);
			}
			else
			{
				m_TitleBtnLeftButton.setEnabled(true);	
				m_TitleBtnRightButton.setEnabled(true);
				m_TitleBtnLeftButton .setImageResource(R.drawable.uplv);
				m_TitleBtnRightButton.setImageResource(R.drawable.pathok);
			}
     	}
    };
    
    private Runnable m_rEndClickRight = new Runnable()
    {  
    	public void run()
    	{
    		m_TitleBtnRightButton.setImageResource(R.drawable.pathok);
			StDev st = SDGetter.GetStDev();
			// A path that fails the check leaves the activity open with a toast asking for another
			// choice.
			if(!st.isPathAvailable(strCurSetPathTmp))
      			Toast.makeText(SetPathActivity.this,"路径不可用,请重新选择!", Toast.LENGTH_SHORT).show();
			else
			{			
				Log.v("TAG","SavepathConfig  OnCLick-------strCurSetPathTmp="+strCurSetPathTmp);

				Bundle bundle = new Bundle();
				bundle.putString("savepath", strCurSetPathTmp);
				Intent mIntent = new Intent();  
				mIntent.putExtras(bundle);  
				SetPathActivity.this.setResult(RESULT_OK, mIntent); 
				SetPathActivity.this.finish(); 	
			}   		
    	} 
    	
    }; 
    
    private void LoadChildDirList(boolean bByItemClick)
    {		
		// The /mnt spellings and an empty path count as the top of browsing: both buttons are
		// disabled there, so neither climbing nor saving is possible.
		if(strCurSetPathTmp.equals("/mnt/")||strCurSetPathTmp.equals("/mnt")||strCurSetPathTmp.equals("mnt")||strCurSetPathTmp.equals("") )
		{
			m_TitleBtnLeftButton.setEnabled(false);	
			m_TitleBtnRightButton.setEnabled(false);
		    m_TitleBtnLeftButton.setImageResource(R.drawable.uplv_3); 
		    m_TitleBtnRightButton.setImageResource(R.drawable.pathok_3);
		}
		else
		{
			// Only a call from an item click re-enables the buttons here; the climb runnable sets
			// them itself after this call returns.
			if(bByItemClick)
			{
				m_TitleBtnLeftButton.setEnabled(true);	
				m_TitleBtnRightButton.setEnabled(true);			
				m_TitleBtnLeftButton.setImageResource(R.drawable.uplv); 
				m_TitleBtnRightButton.setImageResource(R.drawable.pathok);
			}
		}
       	
		m_ShowCurPath.setText("当前路径: " + strCurSetPathTmp + "/");
        
		listItemdata = new ArrayList<HashMap<String, Object>>();
		items = new ArrayList<String>(); 
		// A missing path, or one where listFiles returns null, yields no rows; plain files are
		// skipped, so only subdirectories become rows.
		File file = new File(strCurSetPathTmp); 
		if(file.exists())    
		{    
			int imgId=R.drawable.childdir;
			File[] files=file.listFiles(); 
			
			if(files != null)
			{
				for(int i=0;i<files.length;i++)
				{ 
					if(files[i].isDirectory())
					{					
						String fileName = files[i].getName(); 
						
						HashMap<String, Object> map = new HashMap<String, Object>(); 
						map.put("ItemImage", imgId); 
						map.put("ItemTitle", fileName); 
						items.add(fileName);		
						listItemdata.add(map); 
					}
				}
			}
		}
		// A folder that no longer exists lists no rows, so the rows always match items.
		ListItemAdapter  = new SimpleAdapter(this,listItemdata,
		                R.layout.favrlistitem,               
		                new String[] {"ItemImage","ItemTitle"},
		                new int[] {R.id.FavItemImage,R.id.FavItemTitle}
		    );
		m_ListChildDiView.setAdapter(ListItemAdapter); 
    }
}
