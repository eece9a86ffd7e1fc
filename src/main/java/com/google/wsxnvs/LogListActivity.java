/*
 * Shows the user log and the system log in two tabs, each a ListView filled by loadLogList from
 * Logger's date/content string pairs. The custom image and text buttons switch tabs through
 * onclicklistener, which also swaps the title and the highlight of the two button layouts. While
 * started, the activity registers itself with AlarmService and AppOnService, so the service side
 * can call UpdateLogList, which moves to the system tab and reloads it on the UI thread.
 */
package com.google.wsxnvs;

import android.app.TabActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.wsxnvs.service.AlarmService;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class LogListActivity extends TabActivity implements
		TabHost.OnTabChangeListener
{

	
	/**
	 * These values double as tab indexes, because the USER tab is added first and the SYST tab
	 * second in onCreate; setCurrentTab and the getCurrentTab comparisons rely on that order.
	 */
	private static final int TYPE_USER = 0;
	private static final int TYPE_SYST = 1;
	
	private ImageView m_TabButtonA;
	private ImageView m_TabButtonB;
	private TabHost m_Tabhost;
	private TextView m_TitleText;
	
	/**
	 * True only between onStart and onStop.
	 */
	public boolean m_bOnActivity = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v("TAG", "onCreate");
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and its layout set
		// after it, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.loglist);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.devtitle);

		m_TitleText = (TextView) findViewById(R.id.TEXT_DEVTITLE);

		ImageView bi = (ImageButton) findViewById(R.id.IMGBTN_SHOWSEARCH);
		bi.setVisibility(View.INVISIBLE);

		m_TabButtonA = (ImageButton) findViewById(R.id.IMGBTN_LOGTAB1);
		m_TabButtonA.setOnClickListener(onclicklistener);
		m_TabButtonB = (ImageButton) findViewById(R.id.IMGBTN_LOGTAB2);
		m_TabButtonB.setOnClickListener(onclicklistener);
		TextView text1 = (TextView) findViewById(R.id.TEXT_LOGTAB1);
		text1.setOnClickListener(onclicklistener);
		TextView text2 = (TextView) findViewById(R.id.TEXT_LOGTAB2);
		text2.setOnClickListener(onclicklistener);

		m_Tabhost = getTabHost();
		m_Tabhost.addTab(m_Tabhost
				.newTabSpec("USER")
				.setIndicator("用户日志",
						getResources().getDrawable(R.drawable.icon))
				.setContent(R.id.LAYOUT_USERLOGLIST));
		m_Tabhost.addTab(m_Tabhost
				.newTabSpec("SYST")
				.setIndicator("系统日志",
						getResources().getDrawable(R.drawable.icon))
				.setContent(R.id.LAYOUT_SYSTLOGLIST));
		
		
		Bundle extraData = getIntent().getExtras();
		// The caller picks the starting tab with the "logtype" extra; a missing key gives 0, the
		// user log.
		int nType = extraData.getInt("logtype", 0);
	

		Log.v("tag", "logtype = "+nType);
		// The current tab's button layout turns transparent and the other gets the dark colour;
		// any type other than 0 is treated as the system log here.
		if (nType == TYPE_USER)
		{
			m_TitleText.setText("用户日志");
			LinearLayout laybtn1 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG1);
			laybtn1.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout laybtn2 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG2);
			laybtn2.setBackgroundColor(Color.parseColor("#211C21"));
		}
		else
		{
			m_TitleText.setText("系统日志");
			LinearLayout laybtn1 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG1);
			laybtn1.setBackgroundColor(Color.parseColor("#211C21"));
			LinearLayout laybtn2 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG2);
			laybtn2.setBackgroundColor(Color.TRANSPARENT);
		}

		m_Tabhost.setCurrentTab(nType);
		// Both lists load up front so either tab has content; if both logs are empty the toast
		// shows twice.
		loadLogList(TYPE_USER);
		loadLogList(TYPE_SYST);
	}
	
	
	@Override
    public void onStart()
    {
        super.onStart();
        m_bOnActivity = true;
        // Setting these here and clearing them in onStop lets AlarmService reach this activity,
        // and so UpdateLogList, only while it is started.
        AppOnService.m_Context = this;
        AlarmService.m_LogListActivity = this;
    }
    
    
    @Override
    public void onStop()
    {
    	super.onStop();
        m_bOnActivity = false;
        AlarmService.m_LogListActivity = null;
    }
    
	public void onTabChanged(String tagString)
	{
		if (tagString.equals("USER"))
		{
		}
		else if (tagString.equals("SYST"))
		{
		}
	}

	public void loadLogList(int iType)
	{
		String[] logList = null;
		ListView list = null;
		if (iType == TYPE_USER)
		{
			logList = Logger.userLogRead();
			list = (ListView) findViewById(R.id.LIST_USERLOGLIST);
		}
		else if (iType == TYPE_SYST)
		{
			logList = Logger.systLogRead();
			list = (ListView) findViewById(R.id.LIST_SYSTLOGLIST);
		}
		else
		{
			return;
		}

		// Logger gives null for a missing or empty log: an empty list, told below
		if (null == logList)
			logList = new String[0];
		
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		int iCount = 0;
		// The loop stops before logsize-1, so an unpaired last entry is dropped: with 5 strings,
		// pairs (0,1) and (2,3) become rows and index 4 is skipped. Inserting each row at position
		// 0 reverses the order, so pair (2,3) is shown above pair (0,1).
		int logsize = logList.length;
		// 日志按“日期、内容”成对存放，新的排在前面
		for (int i=0; i<logsize-1; i+=2)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("date", logList[i]);
			map.put("content", logList[i+1]);
			iCount++;
	
			listitem.add(0, map);
		}
		
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter adapter = new SimpleAdapter(this,
				listitem,// 数据源
				R.layout.loglistitem,// ListItem的XML实现
				// 动态数组中对应的键
				new String[] { "date", "content" },
				// ListItem的XML文件里面的两个TextView ID
				new int[] { R.id.TEXT_LOGLISTITEM_TIME,
						R.id.TEXT_LOGLISTITEM_CONTENT });
		// 添加并且显示
		list.setAdapter(adapter);
		
		// iCount counts the rows, so the toast appears only when no complete pair was read.
		if (iCount == 0)
		{
			Toast.makeText(this, "无日志记录", Toast.LENGTH_SHORT).show();
		}
				
	}

	/**
	 * Created with no Looper, this Handler binds to the thread that builds the activity, the main
	 * thread.
	 */
	private Handler m_Handler = new Handler();
	/**
	 * Posts its work so it can be called from a service thread. If the user tab is showing, it
	 * switches to the system tab with the same title and highlight changes as the tab buttons,
	 * then reloads only the system list.
	 */
	public void UpdateLogList()
	{
		
		m_Handler.post(new Runnable()
		{
			public void run()
			{
				if (m_Tabhost.getCurrentTab() == TYPE_USER)
				{
					m_Tabhost.setCurrentTab(TYPE_SYST);
					m_TitleText.setText("系统日志");
					LinearLayout laybtn1 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG1);
					laybtn1.setBackgroundColor(Color.parseColor("#211C21"));
					LinearLayout laybtn2 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG2);
					laybtn2.setBackgroundColor(Color.TRANSPARENT);

				}
				loadLogList(TYPE_SYST);
			}
		});
	}

	// 切换Tab
	private View.OnClickListener onclicklistener = new View.OnClickListener()
	{
		// The image and the label of a tab act the same; nothing changes if that tab is already
		// current.
		public void onClick(View v)
		{
			if ((v.getId() == R.id.IMGBTN_LOGTAB1)
					|| (v.getId() == R.id.TEXT_LOGTAB1))
			{
				if (m_Tabhost.getCurrentTab() != TYPE_USER)
				{
					LinearLayout laybtn1 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG1);
					laybtn1.setBackgroundColor(Color.TRANSPARENT);
					LinearLayout laybtn2 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG2);
					laybtn2.setBackgroundColor(Color.parseColor("#211C21"));
					m_Tabhost.setCurrentTab(TYPE_USER);
					m_TitleText.setText("用户日志");
				}
			}
			else if ((v.getId() == R.id.IMGBTN_LOGTAB2)
					|| (v.getId() == R.id.TEXT_LOGTAB2))
			{
				if (m_Tabhost.getCurrentTab() != TYPE_SYST)
				{
					LinearLayout laybtn2 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG2);
					laybtn2.setBackgroundColor(Color.TRANSPARENT);

					LinearLayout laybtn1 = (LinearLayout) findViewById(R.id.LAYOUTBTN_LOG1);
					laybtn1.setBackgroundColor(Color.parseColor("#211C21"));
					m_Tabhost.setCurrentTab(TYPE_SYST);
					m_TitleText.setText("系统日志");
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
		{
			// Clears the reference before the default back handling closes the screen, so the
			// service stops calling in even before onStop runs.
			AlarmService.m_LogListActivity = null;
			return super.onKeyDown(keyCode, event);
		}
		default:
		{
			return super.onKeyDown(keyCode, event);
		}
		}
	}
}
