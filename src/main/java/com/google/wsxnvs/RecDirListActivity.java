/*
 * Lists the recording folders under the app's save directory, lets the user tick folders and
 * delete them, and opens a folder's file list on tap. LoadFileList scans the directory and keeps
 * non-empty folders whose names contain an underscore. For each kept folder it fills a stored-name
 * array, a check-flag array and an adapter row in the same order, so one list position indexes all
 * three. The adapter reports single-row ticks through SelectItem, and the select-all box sets
 * every flag; both keep m_iCheckedNum, which drives the delete button. Deletion runs through a
 * delayed runnable and a confirm dialog, then reloads the list.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.wsxnvs.adapter.FileListAdapter;
import com.google.wsxnvs.interf.IAdapterCallBack;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.SDGetter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 录像的文件夹列表
 */
public class RecDirListActivity extends Activity implements IAdapterCallBack
{
	private CheckBox m_CheckAll;
	private ImageButton m_DeleteButton;
	private String m_strSavePath;
	/**
	 * Holds full folder names, including the part before the underscore. Only the first
	 * m_iFileListNum slots are filled, because the array is sized to every child entry of the
	 * directory.
	 */
	private String[] m_strFileNameList = null;	// 文件列表
	private int m_iFileListNum = 0;		// 实际的文件个数(除其他文件)
	private FileListAdapter adapter = null;
	/**
	 * Indexed like m_strFileNameList. The delete action reads these flags, not the adapter's map.
	 */
	private boolean[] m_bCheckBoxesChecked = null;	// 保存Check的状态的数组
	/**
	 * Kept between 0 and m_iFileListNum; the delete button is enabled whenever it is above zero
	 * after a single-row tick.
	 */
	private int m_iCheckedNum = 0;	// 选中的个数
	/**
	 * Created with the activity on the UI thread, so the delete runnable posted to it runs on that
	 * thread and can touch views.
	 */
	private Handler m_Handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v("TAG", "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.filelist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.filelisttitle);
		((TextView)findViewById(R.id.TEXT_FILELISTTITLE)).setText("录像目录列表");

		// 手机sd卡相关属性
		m_strSavePath = SDGetter.GetStDev().strSavePath + MyApp.appSaveDir +
							MyApp.recDir;
		// Folder names are appended to this path with no separator added between them.
		Log.v("tag", "m_strSavePath = " + m_strSavePath);
		
		m_CheckAll = (CheckBox)findViewById(R.id.CHECK_SELECTALL);
		m_CheckAll.setOnCheckedChangeListener(checklistener);
		m_DeleteButton = (ImageButton)findViewById(R.id.IMGBTN_FILEDELETE);
		m_DeleteButton.setOnClickListener(onclicklistener);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The list is rebuilt each time the screen becomes visible, so folders emptied on the file
		// screen drop out when the user returns.
		AppOnService.m_Context = this;
		LoadFileList();
	}
	
	/*
	 * 导入文件列表
	 */
	public void LoadFileList()
	{
		// A missing or non-directory path returns at once, leaving the arrays, adapter and buttons
		// as they were.
		File file = new File(m_strSavePath);
        if(!file.exists() || !file.isDirectory()) return;
        
        File[] childfiles = file.listFiles();
        // listFiles gives null when the directory can't be listed, and that case yields an empty
        // list.
        int listsize = (childfiles == null) ? 0 : childfiles.length;
        m_iFileListNum = 0;
        m_strFileNameList = new String[listsize];
        m_bCheckBoxesChecked = new boolean[listsize];
        ListView list = (ListView)findViewById(R.id.LIST_FILELIST);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for(int i = 0; i < listsize; i++)
        {
        	File f = childfiles[i];
        	// Plain files and empty folders are skipped. HasFile lists the folder a second time
        	// just to test whether it has entries.
        	if(f.isDirectory() && HasFile(f.getAbsolutePath()))
        	{
        		String orgNameString = f.getName();
        		// The first underscore splits the name: a folder "A_B_C" shows as "B_C", and a
        		// folder with no underscore is skipped.
        		int startpos = orgNameString.indexOf('_');
        		if(startpos == -1) continue;
        		String strFileName = orgNameString.substring(startpos + 1);
        		if(strFileName == null) continue;
        	
        		// Kept folders are packed from index 0, so a row's list position equals its index
        		// here and in the flag array.
        		m_bCheckBoxesChecked[m_iFileListNum] = false;
        		m_strFileNameList[m_iFileListNum] = orgNameString;
        		m_iFileListNum++;
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		map.put("checked", false);
        		map.put("itemicon", R.drawable.videos);
        		map.put("itemtext", strFileName);
        		listItem.add(map);
        	}
        }
        
        m_CheckAll.setEnabled(m_iFileListNum > 0);
        m_iCheckedNum = 0;
        
        adapter = new FileListAdapter(this, listItem, R.layout.filelistitem,
        		new String[]{"checked", "itemicon", "itemtext"},
        		new int[]{R.id.CHECK_FILEITEM_SEL, R.id.IMG_FILEITEM_ICON, R.id.TEXT_FILEITEM_NAME});
        // Registers this activity, whose SelectItem handles row ticks, together with the number of
        // rows.
        adapter.RegCall(this, listItem.size());
        list.setAdapter(adapter);
        
        // A fresh list has nothing ticked. If the select-all box was checked, unchecking it fires
        // checklistener, which clears the flags and the count again.
        m_DeleteButton.setEnabled(false);
        m_CheckAll.setEnabled(m_iFileListNum > 0);
        m_CheckAll.setChecked(false);
        
        list.setOnItemClickListener(onitemclicklistener);
	}
	
	/*
	 * 判断文件夹是否有文件
	 */
	public boolean HasFile(String strDir)
	{
		// Returns true only for a path that exists and lists at least one entry; a plain file
		// lists as null and so gives false.
		File file = new File(strDir);
        if(!file.exists())
        	return false;
        
        File[] childfiles = file.listFiles();
        return childfiles != null && childfiles.length > 0;
	}
	
	/*
	 * 列表项的选中改变
	 */
	public void SelectItem(View v, int pos, boolean bChecked)
	{
		Log.v("tag", "SelectItem  pos = " + pos + "    bChecked = " + bChecked);
		
		// The flag array and the adapter map are updated together, so the delete loop and the
		// redrawn rows agree.
		m_bCheckBoxesChecked[pos] = bChecked;
		adapter.getIsCheckedMap().put(pos, bChecked);
		
		if(bChecked)
		{
			// The clamps keep the count within 0 and the row total even if the same row reports
			// the same state twice.
			m_iCheckedNum++;
			if(m_iCheckedNum > m_iFileListNum)
				m_iCheckedNum = m_iFileListNum;
		}
		else
		{
			m_iCheckedNum--;
			if(m_iCheckedNum < 0) m_iCheckedNum = 0;
		}
		if(m_iCheckedNum <= 0)
			m_DeleteButton.setEnabled(false);
		else
			m_DeleteButton.setEnabled(true);
		Log.v("tag", "m_iCheckedNum = " + m_iCheckedNum);
	}
	
	private AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(android.widget.AdapterView<?> parent,
								final View view,
								final int position,
								long id)
		{
			// For a saved name "A_B", the path opened is the save path + "A_B/", which ends in a
			// slash so file names can be appended to it.
			String strItemPath = m_strSavePath + m_strFileNameList[position] + "/";
			Intent intent = new Intent(RecDirListActivity.this, RecFileListActivity.class);
			intent.putExtra("recdir", strItemPath);
			startActivity(intent);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener checklistener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
		{
			// With no rows the listener does nothing, so the delete button stays disabled.
			if(m_iFileListNum > 0)
			{
				for(int i = 0; i < m_iFileListNum; i++)
				{
					m_bCheckBoxesChecked[i] = isChecked;
					adapter.getIsCheckedMap().put(i, isChecked);
				}
				// Redraws every row so its checkbox shows the new map value.
				adapter.notifyDataSetChanged();
				if(isChecked)
					m_iCheckedNum = m_iFileListNum;
				else
					m_iCheckedNum = 0;
				Log.v("tag", "----m_iCheckedNum = " + m_iCheckedNum);
				m_DeleteButton.setEnabled(isChecked);
			}
		}
	};
	
	private View.OnClickListener onclicklistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.IMGBTN_FILEDELETE)
			{
				if(m_iFileListNum > 0)
				{
					m_DeleteButton.setImageResource(R.drawable.delete_2);
					// The pressed icon shows for 200 ms; the runnable then restores it and only
					// after that opens the dialog.
					m_Handler.postDelayed(m_rDeleteChecked, 200);
				}
			}
		}
	};
	
	private Runnable m_rDeleteChecked = new Runnable()
	{
		public void run()
		{
			m_DeleteButton.setImageResource(R.drawable.delete);
			AlertDialog.Builder builder = new AlertDialog.Builder(RecDirListActivity.this);
			// setCancelable(false) means the back key can't dismiss the dialog; only the two
			// buttons close it.
			builder.setMessage("确定删除所选文件夹吗")
				   .setCancelable(false)
				   .setTitle("提示")
		   		   .setPositiveButton("确定",
		   			   new DialogInterface.OnClickListener()
		   			   {
						   public void onClick(DialogInterface dialog, int id)
						   {
							   try
							   {
								   // A folder's files are deleted before the folder itself,
								   // because File.delete only removes an empty directory. Only
								   // direct children are removed, and a folder that stays throws.
								   for(int i = 0; i < m_iFileListNum; i++)
									{
										if(m_bCheckBoxesChecked[i])
										{
											String strFilePath = m_strSavePath + m_strFileNameList[i];
											File file = new File(strFilePath);
											File[] files = file.listFiles();
											for(int j = 0 ; j < files.length ; j++)
												files[j].delete();
											if(!file.delete()) throw new IOException(strFilePath);
										}
									}
								} catch (Exception e) {
									// Folders removed before the failure stay deleted, and the
									// reload shows what remains.
									Toast.makeText(RecDirListActivity.this, "删除失败:" + e.toString(), Toast.LENGTH_SHORT).show();
									LoadFileList();
									return;
								}
								Toast.makeText(RecDirListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								LoadFileList();
					}
				})
			   .setNegativeButton("取消",
				   new DialogInterface.OnClickListener()
				   {
					   public void onClick(DialogInterface dialog, int id)
					   {
						   dialog.cancel();
					   }
				   });
			builder.show();
		}
	};
}
