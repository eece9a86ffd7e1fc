/*
 * Lists the regular files in one recording folder, passed in the recdir extra, in name order, lets
 * the user tick and delete them, and opens a tapped file in RecordPlayActivity. LoadFileList fills
 * a file-name array, a check-flag array and adapter rows in the same order, so one list position
 * indexes all three. SelectItem, called for single-row ticks, and the select-all listener keep
 * m_iCheckedNum and the delete button in step. Deletion goes through a delayed runnable and a
 * confirm dialog, then reloads the list.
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/*
 * 录像的文件列表
 */
public class RecFileListActivity extends Activity implements IAdapterCallBack
{
	private CheckBox m_CheckAll;
	private ImageButton m_DeleteButton;
	private String m_strDirPath;
	private String[] m_strFileNameList = null;	// 文件列表
	/**
	 * Also the number of filled slots in the two arrays below, which are sized to every child
	 * entry.
	 */
	private int m_iFileListNum = 0;		// 实际的文件个数(除其他文件)
	private FileListAdapter adapter = null;
	private boolean[] m_bCheckBoxesChecked = null;	// 保存Check的状态的数组
	private int m_iCheckedNum = 0;	// 选中的个数
	private Handler m_Handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v("TAG", "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.filelist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.filelisttitle);
		((TextView)findViewById(R.id.TEXT_FILELISTTITLE)).setText("录像文件列表");

		// The folder path comes from the recdir extra, which RecDirListActivity builds ending in a
		// slash, so file names are appended to it directly.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		m_strDirPath = bundle.getString("recdir");
		Log.v("tag", "m_strDirPath = " + m_strDirPath);
		
		m_CheckAll = (CheckBox)findViewById(R.id.CHECK_SELECTALL);
		m_CheckAll.setOnCheckedChangeListener(checklistener);
		m_DeleteButton = (ImageButton)findViewById(R.id.IMGBTN_FILEDELETE);
		m_DeleteButton.setOnClickListener(onclicklistener);
		
		// The list is built once here; onStart does not rebuild it.
		LoadFileList();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Records this activity in a static field of AppOnService each time it becomes visible.
		AppOnService.m_Context = this;
	}
	
	/*
	 * 导入文件列表
	 */
	public void LoadFileList()
	{
		
		File file = new File(m_strDirPath);
        // A missing folder returns at once with nothing loaded.
        if(!file.exists() || !file.isDirectory()) return;
        
        File[] childfiles = file.listFiles();
        int listsize = (childfiles == null) ? 0 : childfiles.length;
        // Name order, which is time order for the recorder's names; playback steps through the same.
        if(childfiles != null) Arrays.sort(childfiles);
        m_iFileListNum = 0;
        m_strFileNameList = new String[listsize];
        m_bCheckBoxesChecked = new boolean[listsize];
        ListView list = (ListView)findViewById(R.id.LIST_FILELIST);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for(int i = 0; i < listsize; i++)
        {
        	File f = childfiles[i];
        	// Only regular files are listed; subfolders are skipped and are not counted.
        	if(f.isFile())
        	{
        		// Kept files are packed from index 0, so a row's position is also its index in
        		// both arrays.
        		m_bCheckBoxesChecked[m_iFileListNum] = false;
        		m_strFileNameList[m_iFileListNum] = f.getName();
        		m_iFileListNum++;
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		map.put("checked", false);
        		map.put("itemicon", R.drawable.videofile);
        		map.put("itemtext", f.getName());
        		listItem.add(map);
        	}
        }
        
        m_iCheckedNum = 0;
        
        adapter = new FileListAdapter(this, listItem, R.layout.filelistitem,
        		new String[]{"checked", "itemicon", "itemtext"},
        		new int[]{R.id.CHECK_FILEITEM_SEL, R.id.IMG_FILEITEM_ICON, R.id.TEXT_FILEITEM_NAME});
        // Registers this activity, whose SelectItem handles row ticks, together with the row
        // count.
        adapter.RegCall(this, listItem.size());
        list.setAdapter(adapter);
        
        // A reload starts with nothing ticked. Unchecking a checked select-all box also fires
        // checklistener, which clears every flag.
        m_DeleteButton.setEnabled(false);
        m_CheckAll.setEnabled(m_iFileListNum > 0);
        m_CheckAll.setChecked(false);
        
        list.setOnItemClickListener(onitemclicklistener);
	}
	
	
	/*
	 * 列表项的选中改变
	 */
	public void SelectItem(View v, int pos, boolean bChecked)
	{
		Log.v("tag", "SelectItem  pos = " + pos + "    bChecked = " + bChecked);
		
		// The flag array feeds the delete loop and the adapter map feeds the row redraw, so both
		// are set.
		m_bCheckBoxesChecked[pos] = bChecked;
		adapter.getIsCheckedMap().put(pos, bChecked);
		
		if(bChecked)
		{
			// Clamping keeps the count in 0 to m_iFileListNum when a row repeats its state.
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
	}
	
	private AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(android.widget.AdapterView<?> parent,
								final View view,
								final int position,
								long id)
		{
			// With folder path "…/A_B/" and file "x", this opens "…/A_B/x".
			String strFilePath = m_strDirPath + m_strFileNameList[position];
			Log.v("tag","startActivity ----- strFilePath = " + strFilePath);
			Intent in =new Intent(RecFileListActivity.this, RecordPlayActivity.class);
			in.putExtra("recpath", strFilePath);
			startActivity(in);

		}
	};
	
	private CompoundButton.OnCheckedChangeListener checklistener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
		{
			// This runs even with zero rows: the loop then does nothing, and the delete button
			// simply follows the box.
			for(int i = 0; i < m_iFileListNum; i++)
			{
				m_bCheckBoxesChecked[i] = isChecked;
				adapter.getIsCheckedMap().put(i, isChecked);
			}
			// Redraws the rows so each checkbox shows its new map value.
			adapter.notifyDataSetChanged();
			if(isChecked)
				m_iCheckedNum = m_iFileListNum;
			else
				m_iCheckedNum = 0;
			m_DeleteButton.setEnabled(isChecked);
		}
	};
	
	private View.OnClickListener onclicklistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() ==R.id.IMGBTN_FILEDELETE)
			{
				m_DeleteButton.setImageResource(R.drawable.delete_2);
				// The pressed icon shows for 200 ms before the runnable restores it and opens the
				// dialog.
				m_Handler.postDelayed(m_rDeleteChecked, 200);
			}
		}
	};
	
	private Runnable m_rDeleteChecked = new Runnable()
	{
		public void run()
		{
			m_DeleteButton.setImageResource(R.drawable.delete);
			AlertDialog.Builder builder = new AlertDialog.Builder(RecFileListActivity.this);
				// setCancelable(false) leaves only the two buttons to close the dialog.
				builder.setMessage("确定删除所选文件吗")
					   .setCancelable(false)
					   .setTitle("提示")
			   		   .setPositiveButton("确定",
			   			   new DialogInterface.OnClickListener()
			   			   {
							   public void onClick(DialogInterface dialog, int id)
							   {
								   try
								   {
									// Only rows whose flag is set are deleted. The path is the
									// folder path joined with the stored name; a file that stays
									// throws.
									for(int i = 0; i < m_iFileListNum; i++)
									{
										if(m_bCheckBoxesChecked[i])
										{
											String strFilePath = m_strDirPath + m_strFileNameList[i];
											Log.v("tag", "delete-----strFilePath = " + strFilePath);
											File file = new File(strFilePath);
											if(!file.delete()) throw new IOException(strFilePath);
										}
									}
								} catch (Exception e) {
									// Files deleted before the failure stay deleted, and the
									// reload lists what is left.
									Toast.makeText(RecFileListActivity.this, "删除失败:" + e.toString(), Toast.LENGTH_SHORT).show();
									LoadFileList();
									return;
								}
								Toast.makeText(RecFileListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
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
