/*
 * Lists picture folders under the app's save directory and lets the user open or delete them.
 * loadFileList runs on every onStart and rebuilds the list from disk. It keeps only subfolders
 * that hold at least one entry and whose name contains an underscore, and fills m_strFileNameList,
 * m_bCheckBoxesChecked and the adapter rows, all indexed by list position. Row checkboxes report
 * through SelectItem and the select-all box through checklistener; both keep m_iCheckedNum and the
 * delete button's enabled state in step. After a short delay the delete button asks for
 * confirmation, then removes the checked folders and reloads the list.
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

// onCreate
// onStart
// loadFileList
// HasFile
// SelectItem（接口）

public class PicDirListActivity  extends Activity implements IAdapterCallBack {
	
private  String 		m_strSavePath; 				//文件保存路径
/**
 * Full names of the kept folders. The array is sized to every entry of the save folder, but only
 * the first m_iFileListNum slots are filled.
 */
private String [] 		m_strFileNameList = null; 	//stringArray 
/**
 * Number of folders shown; it bounds every loop over the arrays and the adapter's check map.
 */
private int			 	m_iFileListNum = 0;
private	FileListAdapter	adapter = null;
private CheckBox 		m_CheckAll;
private ImageButton		m_DeleteButton;

private boolean			m_bCheckAllChanged = false;
/**
 * Per-row check state, indexed like m_strFileNameList; the delete step reads it to pick folders.
 */
private boolean[] 		m_bCheckBoxesChecked = null;
/**
 * Count of checked rows, kept between 0 and m_iFileListNum; the delete button is enabled only
 * while it is above 0.
 */
private int 			m_iCheckedNum = 0;
/**
 * Created along with the activity, on the main thread; it delays the delete confirmation.
 */
private Handler 		m_Handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("TAG", "onCreate");
		super.onCreate(savedInstanceState);
		 // 设置标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);                                     
		setContentView(R.layout.filelist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.filelisttitle );
		TextView titleTextView = (TextView)findViewById(R.id.TEXT_FILELISTTITLE);
		titleTextView.setText("图片目录列表");
		
		// The storage root from SDGetter plus the app and picture subfolders; click and delete
		// paths are built by appending a folder name to this string.
		m_strSavePath = SDGetter.GetStDev().strSavePath + MyApp.appSaveDir + MyApp.picDir ;
		Log.v("tag","m_strSavePath = " + m_strSavePath);
		
		//初始化CheckBox
		m_CheckAll = (CheckBox)findViewById(R.id.CHECK_SELECTALL);
		m_CheckAll.setOnCheckedChangeListener(checklistener);
		
		m_DeleteButton  = (ImageButton)findViewById(R.id.IMGBTN_FILEDELETE);
		m_DeleteButton .setOnClickListener(onclicklistener);

	}

	@Override
	public void onStart() {  
		  super.onStart();    
		  AppOnService.m_Context = this;
		  // Reloading here rather than in onCreate also refreshes the list when the user returns
		  // from a folder, for example after deleting its pictures there.
		  loadFileList();
		}

	//文件列表 图片设置
	public void loadFileList() {
		File sf = new File(m_strSavePath);
		// With no save folder the method returns before touching the arrays or the adapter, so any
		// list from an earlier load stays on screen.
		if (!sf.exists() || !sf.isDirectory()) return;

		File[] childfiles = sf.listFiles();
		// listFiles gives null on an I/O error, and that case is treated as an empty folder.
		int listsize = (childfiles == null ? 0 : childfiles.length) ;

		m_iFileListNum = 0;
		m_strFileNameList = new String[listsize];

		m_bCheckBoxesChecked = new boolean[listsize];

		ListView list = (ListView)findViewById(R.id.LIST_FILELIST);
		ArrayList<HashMap<String, Object>> listItem  = new ArrayList<HashMap<String, Object>>();  
		 
		
		for (int i=0;i < listsize;i++)
		{
			File f = childfiles[i];
			// Plain files and folders with no entries are skipped.
			if( !f.isDirectory() ) continue;
			if(!HasFile(f.getAbsolutePath())) continue;
			 String orgNameString = f.getName();//取得名称

			 // Names without an underscore are skipped.
			 int startpos = orgNameString.indexOf('_');
			//这段代码取得有效文件名，为下面判断使用。
				
			if(startpos == -1 ) continue;
			
			 // The text shown is everything after the first underscore, so a folder named
			 // cam_1_front shows as 1_front.
			 String strFileName= orgNameString.substring(startpos+1);
			  
			if(strFileName == null) continue;	

			m_bCheckBoxesChecked[m_iFileListNum] = false;
			// The full folder name, not the shown text, is stored, because clicks and deletion
			// rebuild the path from it; m_iFileListNum doubles as the next free slot.
			m_strFileNameList[m_iFileListNum ++] = orgNameString;

			HashMap<String, Object> map = new HashMap<String, Object>();  
			// These keys must match the from-array passed to FileListAdapter below.
			map.put("checked", false);  
 		    map.put("itemicon", R.drawable.photos);  
		    map.put("itemtext", strFileName);
		    listItem.add(map);
	
		} 

		// Select-all is disabled when nothing is listed.
		m_CheckAll.setEnabled(m_iFileListNum > 0);
		m_iCheckedNum = 0 ;
		
		adapter = new FileListAdapter(this, listItem,
					R.layout.filelistitem,
		            new String[] {"checked","itemicon","itemtext"},	            
		            new int[] { R.id.CHECK_FILEITEM_SEL, R.id.IMG_FILEITEM_ICON,R.id.TEXT_FILEITEM_NAME}  
		);
		
		// Registers this activity, as the IAdapterCallBack, together with the row count.
		adapter.RegCall(this, listItem.size());  
		    list.setAdapter(adapter);
		
		//默认删除是禁止的
		m_DeleteButton.setEnabled(false);
		// Clearing a ticked select-all fires checklistener, which unchecks every row.
		m_CheckAll.setChecked(false);
		list.setOnItemClickListener(onitemclicklistener); 
			
		return ;
	}

	 private AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener()
	    {
		   
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// position indexes m_strFileNameList directly because rows were added in the same
				// order as the names. The trailing slash ends the folder path handed to
				// PicFileListActivity as its picdir extra.
				String strItemPath = m_strSavePath + m_strFileNameList[position] + "/";
				
				Intent intent = new Intent(PicDirListActivity.this, PicFileListActivity.class);
				intent.putExtra("picdir", strItemPath);
				startActivity(intent);
			}
	    };

	    
	    
	    private CompoundButton.OnCheckedChangeListener checklistener = new CompoundButton.OnCheckedChangeListener()
		{
	    	
	    	//全选
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With no rows, toggling does nothing, so the count and the delete button keep
				// their state.
				if(m_iFileListNum <= 0)
					return ;
				m_bCheckAllChanged = isChecked;
				
				// Both the local array and the adapter's map are set, so the delete step and the
				// drawn checkboxes agree.
				for(int i = 0 ; i < m_iFileListNum ; i ++)
				{
					m_bCheckBoxesChecked[i] = isChecked;
					adapter.getIsCheckedMap().put(i, isChecked);
				}
				adapter.notifyDataSetChanged();
				
				if(isChecked){
					// The count is set outright rather than added to, so rows already ticked are
					// not counted twice.
					m_iCheckedNum = m_iFileListNum;
				}else{
					m_iCheckedNum  = 0;
				}
				
				Log.v("tag","----m_iCheckedNum = " + m_iCheckedNum);
				
				m_DeleteButton.setEnabled(isChecked);
				
			}
		};

		 
		 
		//删除提示
		 private View.OnClickListener onclicklistener = new View.OnClickListener(){
	    	@Override
			public void onClick(View v) {
				 int id = v.getId();
				 if (id == R.id.IMGBTN_FILEDELETE) {  //删除按钮
				    	m_DeleteButton .setImageResource(R.drawable.delete_2);
				    	// The button shows its pressed image for 200 ms; then the runnable
				    	// restores it and asks for confirmation.
				    	m_Handler.postDelayed(m_rDeleteChecked,200);
				    }
			}
		};
		private Runnable m_rDeleteChecked = new Runnable(){
			@Override
 			public void run() {
		
			m_DeleteButton .setImageResource(R.drawable.delete);			
			
			// With an empty list no dialog is shown.
			if(m_iFileListNum > 0 )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(PicDirListActivity.this);
				builder.setMessage("确定删除所选文件夹吗")
			       .setCancelable(false)
			       .setTitle("提示")
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            		try{
		            			// Only the folder's direct children are deleted before the folder
		            			// itself. A folder that could not be deleted (one of its entries
		            			// stayed) throws, so the failure toast appears instead.
		            			for(int i = 0 ; i < m_iFileListNum ; i ++) {
		            				if(m_bCheckBoxesChecked[i]) {
		            					//得到文件夹的绝对路径。
		        						String strFilePath = m_strSavePath + m_strFileNameList[i];	
		        						//根据路径创建操作这个文件夹。
		        						File file = new File(strFilePath);
		        						//得到文件夹下面所有的文件数组
		        						File[] files = file.listFiles();  
		        						//遍历文件数组删除相应的文件
		        						for (int j = 0; j < files.length; j++) {  
		        							files[j].delete();
		        							}
		        						//删除文件夹。
		        						if(!file.delete()) throw new IOException(strFilePath);

			            			} 
			            		}
		            		}catch(Exception e){
			           			Toast.makeText(PicDirListActivity.this,"删除失败:" + e.toString(), Toast.LENGTH_SHORT).show();
				       			// Either way the list is reloaded, which clears all checks and
				       			// disables the delete button. On failure, checked folders earlier
				       			// in the list than the failing one are already gone.
				       			loadFileList();
				       			return;
			           		}
			           		Toast.makeText(PicDirListActivity.this,"删除成功", Toast.LENGTH_SHORT).show();
			      			loadFileList();	
				       } 
			       })
			       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
				builder.show();
   			}
			}};
			/**
			 * Returns true only for an existing path that lists at least one entry; a plain file
			 * gives false because listFiles returns null for anything that is not a directory.
			 */
			public boolean HasFile(String strDir)
			{
				
				File sf = new File(strDir);
				if(!sf.exists())	return false;

				File[] childfiles = sf.listFiles();
				if(childfiles == null)	return false;
				int listsize = childfiles.length ;
				
				return (listsize > 0);
			}
			
			/**
			 * Takes a row position and its new state and updates the same array and adapter map as
			 * select-all. It moves the count by one, clamped to 0..m_iFileListNum, so a repeated
			 * report can't push it out of range. Example: 3 rows ticked by select-all give a count
			 * of 3; unticking one gives 2 and the delete button stays enabled, and unticking all
			 * three gives 0 and disables it.
			 */
			public void SelectItem(View v, int pos, boolean bChecked)
			{
				Log.v("tag","SelectItem "+" pos = " +pos+"    bChecked = " +bChecked);
				
				m_bCheckBoxesChecked[pos] = bChecked;
				adapter.getIsCheckedMap().put(pos, bChecked);
				
				if(bChecked)
				{
					m_iCheckedNum ++ ;
					if(m_iCheckedNum > m_iFileListNum)	m_iCheckedNum = m_iFileListNum;
				}
				else { 
					m_iCheckedNum  -- ;
					if(m_iCheckedNum < 0 ) m_iCheckedNum = 0 ; 
				}
				
				if(m_iCheckedNum <= 0) {
					m_DeleteButton.setEnabled(false);
				}
				else	m_DeleteButton.setEnabled(true);
				 
				Log.v("tag","m_iCheckedNum = "+m_iCheckedNum);
				
			}

}
