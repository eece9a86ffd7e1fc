/*
 * Fetches the device list through LibAPI, shows it in a device tab and a favourites tab, and
 * starts live playback of a chosen device. onCreate fetches on a worker thread, loads saved
 * favourites from DevFavListDB, then posts rLoadDevListMessage so loadDeviceList builds the first
 * list on the UI thread. m_DevData holds each device's name and ID as a pair, and m_DevStatus
 * holds the count at slot 0 and each device's state after it. DevIndexSave, DevIndexShow and
 * FavIndex map search results and visible rows back to device indices. RequestRealPlay calls
 * LibAPI.StartPlay off the UI thread and reports back through handle.
 */
package com.google.wsxnvs;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.LibAPI;
import com.google.wsxnvs.adapter.DevListAdapter;
import com.google.wsxnvs.interf.IAdapterCallBack;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.DevFavListDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeviceListActivity extends TabActivity implements
		TabHost.OnTabChangeListener, IAdapterCallBack {

	private TabHost myTabhost;
	/**
	 * Copied from m_DevStatus[0] after the fetch; it stays 0 when every attempt returns no
	 * devices, and then the favourites tab is never loaded.
	 */
	private int m_iDevNum = 0;
	/**
	 * Message codes the playback worker thread sends to handle.
	 */
	private static int RET_OK = 1;
	private static int RET_ERROR = 2;
	/**
	 * Passed as the mode argument of each GetDeviceList call.
	 */
	public static int iLoginMode = 1;

	/**
	 * Device i's name sits at 2i and its ID at 2i+1; the name is shown as the row title, and the
	 * ID is the favourites key and the database key.
	 */
	private String[] m_DevData;
	/**
	 * Slot 0 holds the device count and slot i+1 holds device i's state: -1, 0 and 1 are drawn as
	 * disabled, offline and online.
	 */
	private int[] m_DevStatus;
	private boolean bOnlineOnly = false; // 仅仅显示在线设备

	// 设备数组索引保存
	private int[] DevIndexSave = new int[1024];
	/**
	 * Maps each visible row of the device list to its device index, so a click position resolves
	 * to a slot in m_DevData; every loadDeviceList call rebuilds it.
	 */
	private int[] DevIndexShow = new int[1024];
	/**
	 * Number of valid entries at the front of DevIndexSave, that is, the devices that pass the
	 * current search; the online-only filter is applied later, in loadDeviceList.
	 */
	private int DevNumSave = 0;

	private ImageButton ImgBtnShowSearch;
	private LinearLayout searchLayout;
	private ImageButton ImgBtnSearch;
	private EditText searchEditText;
	private TextView devTitleTextView;
	private CheckBox onlineCheckBox;
	private ImageButton imgbtn1;
	private ImageButton imgbtn2;
	/**
	 * Kept so the search toggle can change its height and margins in place and reapply it.
	 */
	private LinearLayout.LayoutParams SearchLayoutParams;// 搜索栏布局参数
	/**
	 * Device index shared by the click handlers, the playback thread and handle, which reads it
	 * again to fill the playback intent.
	 */
	private int CurSelIndex = 0;
	
	private final int MAXFAVNUM = 128;	// 收藏列表最大值
	/**
	 * Maps each favourites row to a device index, which is read from the second field of the
	 * mFavListMap value.
	 */
	private int[] FavIndex = new int[MAXFAVNUM];
	/**
	 * Caps additions in SelectItem at MAXFAVNUM; loadFavoritesList resets it to the number of rows
	 * shown.
	 */
	private int m_iFavNum = 0;
	/**
	 * Keyed by device ID, with the value "name;deviceIndex;status"; entries read from the database
	 * start as "name;0;0" until loadDeviceList(true) fills in the real index and status.
	 */
	private HashMap<String, String> mFavListMap = null;
	/**
	 * Starts as a copy of the saved favourites; the first load removes each one it matches and
	 * deletes the rest, then sets this to null, so only the bInit pass may touch it.
	 */
	private HashMap<String, String> mFavListMapTmp = null;
	private DevFavListDB mFavListDB = null;

	private ProgressDialog progressDialog = null;
	private Handler handle = null;
	/**
	 * Set before the playback thread starts and cleared by that thread, so list clicks are ignored
	 * while a request is outstanding.
	 */
	private boolean bRequesting = false;
	
	/**
	 * Created on the UI thread during field initialisation, so runnables posted from the fetch
	 * thread run on the UI thread.
	 */
	private Handler m_Handler = new Handler();
	/**
	 * Does the one bInit=true build of the device list and then closes the loading dialog.
	 */
	private Runnable rLoadDevListMessage = new Runnable(){
		public void run() {
			loadDeviceList(true);
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	};

	private boolean bShowSearchBar = false;	// 显示搜索框
	private boolean bFavListChanged = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("TAG", "onCreate");
		super.onCreate(savedInstanceState);
		//此处设置标题的显示格式  
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// requestWindowFeature has to come before this call, and the custom title layout is
		// installed right after it.
		setContentView(R.layout.devicelist);
		//此处为关键代码，将自定义的title导入进来  
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.devtitle);
		
		// Opened for the activity's whole lifetime and closed in onDestroy.
		mFavListDB = new DevFavListDB(this);
		mFavListDB.open();

		// 填充标签栏
		imgbtn1 = (ImageButton) findViewById(R.id.IMGBTN_TAB1);
		imgbtn1.setBackgroundColor(Color.TRANSPARENT);		// 设置为透明
		imgbtn1.setOnClickListener(listener);
		imgbtn2 = (ImageButton) findViewById(R.id.IMGBTN_TAB2);
		imgbtn2.setBackgroundColor(Color.TRANSPARENT);
		imgbtn2.setOnClickListener(listener);
		findViewById(R.id.LAYOUTBTN_1).setBackgroundColor(Color.TRANSPARENT);
		// The selected tab's button is transparent and the other one gets the dark colour; the
		// click listener keeps the same scheme when tabs switch.
		findViewById(R.id.LAYOUTBTN_2).setBackgroundColor(
				Color.parseColor("#211C21"));
		
		ImgBtnShowSearch = (ImageButton) findViewById(R.id.IMGBTN_SHOWSEARCH);
		ImgBtnShowSearch.setOnClickListener(listener);
		ImgBtnSearch = (ImageButton) findViewById(R.id.IMGBTN_SEARCH);
		ImgBtnSearch.setOnClickListener(listener);
		findViewById(R.id.TEXT_TAB1).setOnClickListener(listener);
		findViewById(R.id.TEXT_TAB2).setOnClickListener(listener);
		
		searchLayout = (LinearLayout) findViewById(R.id.LINEAROUT_SEARCH);
		SearchLayoutParams = (LinearLayout.LayoutParams) searchLayout
				.getLayoutParams();
		
		devTitleTextView = (TextView) findViewById(R.id.TEXT_DEVTITLE);
		
		onlineCheckBox = (CheckBox) findViewById(R.id.CHECK_ONLINE);
		onlineCheckBox.setOnCheckedChangeListener(checkchangelistener);
		searchEditText = (EditText) findViewById(R.id.EDIT_SEARCH);
		// 设置弹出键盘不自动弹出
		searchEditText.setFocusableInTouchMode(false);

		// 获得TabHost对象
		myTabhost = getTabHost();
		// 给TabHost设置背景色
		myTabhost.setBackgroundColor(Color.argb(255, 90, 93, 90));
		// 添加选项卡。其中setIndicator()为选项卡设定标题和图标，setContent()为其设定内容。
		myTabhost.addTab(myTabhost
				.newTabSpec("One")
				.setIndicator("设备列表",
						getResources().getDrawable(R.drawable.icon))
				.setContent(R.id.widget_layout_device));
		myTabhost
				.addTab(myTabhost
						.newTabSpec("Two")
						.setIndicator("收藏列表",
								getResources().getDrawable(R.drawable.icon))
						.setContent(R.id.widget_layout_favorites));
		// 选项卡切换方法
		myTabhost.setOnTabChangedListener(this);
		
		// 处理实时预览请求结果
		handle = new Handler() {
			// Runs on the UI thread. For example, with CurSelIndex 3, RET_OK passes m_DevData[6]
			// as the name, m_DevData[7] as the ID and 3 as the index to RealPlayActivity.
			public void handleMessage(Message msg) {
				if (msg.what == RET_OK) {
					progressDialog.dismiss();
					Intent in = new Intent(DeviceListActivity.this, RealPlayActivity.class);
					in.putExtra("plguname", m_DevData[CurSelIndex*2]); 
					in.putExtra("plguid", m_DevData[CurSelIndex*2+1]); 
					in.putExtra("realplayindex", CurSelIndex); 
					startActivity(in);
				} else if (msg.what == RET_ERROR) {
					progressDialog.dismiss();
					Toast.makeText(DeviceListActivity.this, "连接视频失败！", Toast.LENGTH_LONG).show();
				}
			}
		};

		bOnlineOnly = false;
		
		// 弹出进度条 正在获取设备列表
		progressDialog = ProgressDialog.show(DeviceListActivity.this, "加载", "正在加载列表,请稍候！");
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				m_DevStatus = new int[1024];	// 设备列表的长度限制在1024个
				// Makes up to three attempts and sleeps one second after each empty result, so a
				// fetch that stays empty takes about three seconds before the dialog closes.
				for (; i < 3; i++) {
					m_DevData = LibAPI.GetDeviceList(m_DevStatus, iLoginMode);
					m_iDevNum = m_DevStatus[0];
					if (m_iDevNum > 0)
						break;
					else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
				}
				if (m_iDevNum > 0) {
					Log.v("tag", "-------------DeviceListActivity-- num = "
							  + m_iDevNum);
				
					// Both maps begin with every saved favourite; the zero index and status are
					// placeholders that loadDeviceList(true) replaces for devices it finds.
					mFavListMap = new HashMap<String, String>();
					mFavListMapTmp = new HashMap<String, String>();
					Cursor cur = mFavListDB.queryAllItems();
					String strGUID, strGUName;
					if (cur != null && cur.getCount() > 0) {
						cur.moveToFirst();
						do {
							strGUID = cur.getString(cur
									.getColumnIndex(DevFavListDB.KEY_FAVGUID));
							strGUName = cur.getString(cur
									.getColumnIndex(DevFavListDB.KEY_FAVGUNAME));
							mFavListMap.put(strGUID, strGUName + ";0;0");
							mFavListMapTmp.put(strGUID, strGUName + ";0;0");
						} while (cur.moveToNext());
						cur.moveToFirst();
					}
						
					if (cur != null) {
						cur.close();
					}
					// 添加所有数据
					for (i = 0; i < m_iDevNum; i++) {
						// With this identity mapping, the loop counter in the first loadDeviceList
						// equals the device index, and that index is what gets stored in
						// mFavListMap.
						DevIndexSave[i] = i;
					}
					DevNumSave = m_iDevNum;
					// Reset so the first load can count the saved favourites that match fetched
					// devices.
					m_iFavNum = 0;	// 收藏列表
					// loadDeviceList touches views, so it is posted to m_Handler. That handler
					// was created on the UI thread when this field was initialised.
					m_Handler.post(rLoadDevListMessage);
				} else {
					// No list is built here and m_iDevNum remains 0.
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			}
		}).start();
	}

	/**
	 * 选项卡切换
	 */
	@Override
	public void onTabChanged(String tagString) {
		// Returning to the device tab only clears the flag; the device list is not rebuilt.
		if (tagString.equals("One")) { 
			// 表示此选项卡是设备列表
			if (bFavListChanged) {
				bFavListChanged = false;
			}
		}
		if (tagString.equals("Two")) { 
			// 表示此选项卡是收藏列表
			if (m_iDevNum > 0) {
				// The favourites list is rebuilt every time its tab is shown, so favourites
				// toggled on the device tab appear.
				loadFavoritesList();
			}
		}
	}

	/**
	 * 加载设备列表
	 */
	protected void loadDeviceList(boolean bInit) {
		// Builds rows only for the first DevNumSave entries of DevIndexSave, and skips devices
		// whose state is not 1 when bOnlineOnly is set.
		Log.v("TAG", "loadDeviceList==========================");
		
		ListView list = (ListView) findViewById(R.id.LIST_DEVICES);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		int index, showcount = 0;
		String tmpDevFavrList = ";";

		boolean bOnline = false;
		for (int i = 0; i < DevNumSave; i++) {
			index = DevIndexSave[i];
			bOnline = m_DevStatus[index + 1] == 1;
			if (bOnline || !bOnlineOnly) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// 设置左侧设备在线状态图片
				if (m_DevStatus[index + 1] == -1) {
					map.put("ItemImage", R.drawable.disabled);
				} else if (m_DevStatus[index + 1] == 0) {
					map.put("ItemImage", R.drawable.offline);
				} else if (m_DevStatus[index + 1] == 1) {
					map.put("ItemImage", R.drawable.online);
				}
				// 判断此设备是否收藏
				if (mFavListMap.containsKey(m_DevData[index * 2 + 1])) {
					// Only the first load writes real values. For example, device index 5 with
					// state 1 and a saved ID becomes "name;5;1" and is dropped from the leftover
					// map.
					if (bInit) {
						mFavListMap.put(m_DevData[index * 2 + 1],
								m_DevData[index * 2] + ";" + i + ";"
										+ m_DevStatus[index + 1]);
						mFavListMapTmp.remove(m_DevData[index * 2 + 1]);
						
						m_iFavNum++;
					}
					map.put("SetFavr", R.drawable.infavr);

					tmpDevFavrList += m_DevData[index * 2 + 1] + ";";
				} else {
					map.put("SetFavr", R.drawable.nofavr);
				}
				map.put("ItemTitle", m_DevData[index * 2]);
				listItem.add(map);
				// For example, with online-only on, device 0 offline and device 1 online, row 0
				// maps to index 1.
				DevIndexShow[showcount] = index;
				showcount++;
			}
		}

		// bOnlineOnly is false at the first load, so every fetched device is checked; leftover IDs
		// did not match any fetched device and are removed from the map and the database.
		if (bInit) {
			// 第一次初始化完成后删除设备列表中已不存在的收藏数据
			Iterator<Map.Entry<String, String>> it = mFavListMapTmp
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				mFavListMap.remove(key);
				// 删除数据库中数据
				mFavListDB.deleteItem(key);
			}
			mFavListMapTmp.clear();
			mFavListMapTmp = null;
		}

		DevListAdapter listItemAdapter = new DevListAdapter(this, listItem,
				// 实现列表的显示
				R.layout.devicelistitem, new String[] { "ItemImage",
						"ItemTitle", "SetFavr" }, new int[] { R.id.ItemImage,
						R.id.ItemTitle, R.id.IMGBTN_SETFAVR });
		// The adapter gets this activity through m_Call; SelectItem resolves its pos through
		// DevIndexShow, which follows this listItem order.
		listItemAdapter.m_Call = this;
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// A click is ignored while a playback request is running.
				if (!bRequesting) {
					CurSelIndex = DevIndexShow[pos];
					RequestRealPlay();
				}
			}
		});
	}

	/**
	 * 加载收藏列表
	 */
	protected void loadFavoritesList() {
		Log.v("tag", "loadRecordListView==========================");
		if (m_iDevNum <= 0)
			return;

		ListView list = (ListView) findViewById(R.id.LIST_FAVORITES);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		int iCount = 0;
		Iterator<Map.Entry<String, String>> it = mFavListMap
				.entrySet().iterator();
		// HashMap gives no fixed order, so row order can differ between loads; the MAXFAVNUM cap
		// keeps writes inside FavIndex.
		while (it.hasNext() && iCount < MAXFAVNUM) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String val = entry.getValue();
			// For example, "Cam;4;1" gives the title Cam, FavIndex entry 4 and the online icon.
			String[] strParam = val.split(";");
			String strGUName = strParam[0];
			
			FavIndex[iCount] = Integer.parseInt(strParam[1]);
			int iStatus = Integer.parseInt(strParam[2]);
			if (iStatus == -1) {
				map.put("FavItemImage", R.drawable.disabled);
			} else if (iStatus == 0) {
				map.put("FavItemImage", R.drawable.offline);
			} else if (iStatus == 1) {
				map.put("FavItemImage", R.drawable.online);
			}
			
			map.put("FavItemTitle", strGUName);
			listItem.add(map);
			iCount++;
		}
		m_iFavNum = iCount;

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.favrlistitem, new String[] { "FavItemImage", "FavItemTitle" },
				new int[] { R.id.FavItemImage, R.id.FavItemTitle });
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				if (!bRequesting) {
					// FavIndex stores a device index, so the same RequestRealPlay path serves both
					// tabs.
					CurSelIndex = FavIndex[pos];
					RequestRealPlay();
				}
			}
		});
	}
	
	// 发起实时预览
	private void RequestRealPlay(){
		Log.v("tag", "CurSelIndex = " + CurSelIndex);
		Log.v("tag", "Current sel guname=" + m_DevData[CurSelIndex*2]);
		// States 0 and -1 only show a toast; any other state starts a request.
		if (m_DevStatus[CurSelIndex+1] == 0){
			Toast.makeText(this, "设备离线", Toast.LENGTH_SHORT).show();
		} else if (m_DevStatus[CurSelIndex+1] == -1) {
			Toast.makeText(this, "设备不可用", Toast.LENGTH_SHORT).show();
		} else {
			// Set on the UI thread before the worker starts, so a second click cannot start a
			// second request.
			bRequesting = true;
			progressDialog = ProgressDialog.show(DeviceListActivity.this, "连接服务器", "正在请求视频,请稍候！");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A return value of zero or more counts as success.
					int ret = LibAPI.StartPlay(CurSelIndex);
					if (ret >=0)
						handle.sendMessage(handle.obtainMessage(RET_OK));
					else
						handle.sendMessage(handle.obtainMessage(RET_ERROR));
					bRequesting = false;
				}
			}).start();
		}
	}

	/*
	 * 界面相关操作
	 */
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab's image and its label share a handler; clicking the tab that is already
			// current does nothing.
			if (v.getId() == R.id.IMGBTN_TAB1 || v.getId() == R.id.TEXT_TAB1) {
				if (myTabhost.getCurrentTab() != 0) {
					findViewById(R.id.LAYOUTBTN_1).setBackgroundColor(Color.TRANSPARENT); // 透明
					findViewById(R.id.LAYOUTBTN_2).setBackgroundColor(
							Color.parseColor("#211C21"));
					myTabhost.setCurrentTab(0);
					devTitleTextView.setText("设备列表");
				}
			} else if (v.getId() == R.id.IMGBTN_TAB2 || v.getId() == R.id.TEXT_TAB2) {
				if (myTabhost.getCurrentTab() != 1) {
					findViewById(R.id.LAYOUTBTN_2).setBackgroundColor(Color.TRANSPARENT);
					findViewById(R.id.LAYOUTBTN_1).setBackgroundColor(
							Color.parseColor("#211C21"));
					myTabhost.setCurrentTab(1);
					devTitleTextView.setText("收藏列表");
				}
			} else if (v.getId() == R.id.IMGBTN_SHOWSEARCH) {
				// 显示搜索框
				if (myTabhost.getCurrentTab() != 1) {
					int imgsrc;
					if (bShowSearchBar) {
						// The bar is hidden by giving it zero height and zero margins instead of
						// changing its visibility.
						SearchLayoutParams.height = 0;
						SearchLayoutParams.setMargins(0,0,0,0);
						imgsrc = R.drawable.showsearch;
					} else {
						SearchLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
						SearchLayoutParams.setMargins(3,3,3,3);
						imgsrc = R.drawable.hidesearch;
					}
					// Touch focus follows the bar, so the keyboard cannot open for a hidden field.
					searchEditText.setFocusableInTouchMode(!bShowSearchBar);
					ImgBtnShowSearch.setImageResource(imgsrc);
					searchLayout.setLayoutParams(SearchLayoutParams);
					bShowSearchBar = !bShowSearchBar;
				}
			} else if (v.getId() == R.id.IMGBTN_SEARCH) {
				// 添加搜索操作
				String searchString = searchEditText.getText().toString();
				// An empty search restores all devices in fetch order.
				if (searchString.equals("")) {
					// 添加所有数据
					for (int i = 0; i < m_iDevNum; i++) {
						DevIndexSave[i] = i;
					}
					DevNumSave = m_iDevNum;
				} else {
					String strGUName = null;
					int indexTmp = 0;
					for (int i = 0; i < m_iDevNum; i++) {
						strGUName = m_DevData[i * 2];
						// The match is a case-sensitive substring test; for example, "cam" matches
						// "cam01" but not "Cam02".
						if (strGUName.contains(searchString)) {
							DevIndexSave[indexTmp] = i;
							indexTmp++;
						}
					}
					DevNumSave = indexTmp;
				}
				// bInit=false keeps the favourites map and the database unchanged.
				loadDeviceList(false);
			}
		}
	};
	
	private CheckBox.OnCheckedChangeListener checkchangelistener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Filtering acts on the current search results in DevIndexSave.
			bOnlineOnly = isChecked;
			// 刷新设备列表
			loadDeviceList(false);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Publishes this activity as AppOnService's context each time the activity starts.
		AppOnService.m_Context = this;
	}

	@Override
	protected void onDestroy() {
		mFavListDB.close();
		super.onDestroy();
	}

	public boolean onKeyDown(int keycode, KeyEvent event) {
		return super.onKeyDown(keycode, event);
	}

	public void SelectItem(View v, int pos, boolean checked) {
		// pos is a visible row, and DevIndexShow turns it into a device index before the favourite
		// is toggled by ID.
		int index = DevIndexShow[pos];
		if (mFavListMap.containsKey(m_DevData[index * 2 + 1])) {
			mFavListMap.remove(m_DevData[index * 2 + 1]);
			// 删除数据
			mFavListDB.deleteItem(m_DevData[index * 2 + 1]);
			m_iFavNum--;
			// 取消收藏
			ImageButton imgBtnSetFavor = (ImageButton) v;
			imgBtnSetFavor.setImageResource(R.drawable.nofavr);
			Toast.makeText(this, "已经取消收藏", Toast.LENGTH_SHORT).show();
			Log.v("tag", "out favr----DevData[index*2] = " + m_DevData[index * 2]);
		} else {
			// Once MAXFAVNUM favourites exist, tapping an unstarred device changes nothing.
			if (m_iFavNum < MAXFAVNUM) {
				// 添加到收藏列表中
				mFavListMap.put(m_DevData[index * 2 + 1], m_DevData[index * 2]
						+ ";" + index + ";" + m_DevStatus[index + 1]);
				// 添加到数据库中
				mFavListDB.insertItem(m_DevData[index * 2 + 1],
						m_DevData[index * 2]);
				m_iFavNum++;
				ImageButton imgBtnSetFavor = (ImageButton) v;
				imgBtnSetFavor.setImageResource(R.drawable.infavr);
				Toast.makeText(this, "设备收藏成功", Toast.LENGTH_SHORT).show();
				Log.v("tag", "into favr----DevData[index*2+1] = "
						+ m_DevData[index * 2 + 1]);
			}
		}
	}
	
}
