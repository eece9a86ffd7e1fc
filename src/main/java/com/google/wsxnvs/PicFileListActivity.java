/*
 * Shows the pictures of one folder, named by the picdir extra, as a grid of 100x100 thumbnails. On
 * first load onCreate collects the folder's file paths, shows a progress dialog and starts a
 * worker thread that posts m_rLoadgrid to the main handler after 200 ms. LoadPhotoGrid then builds
 * rows of cells through AddChildImageView, which decodes, crops and caches each thumbnail while
 * the shared index field walks the list. Tapping a thumbnail opens ImageDisplayActivity; a long
 * press deletes the file and reruns onCreate, which rebuilds the grid from cached bitmaps without
 * decoding again.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.tools.Screen;

import java.io.File;
import java.util.ArrayList;

public class PicFileListActivity extends Activity {
	
    private String strGUID;
    private String[] m_strPicList;
    private String m_strPicDirPath;
    /**
     * Picture paths; m_BmpList holds their thumbnails at the same positions, and both shift
     * together when a picture is removed.
     */
    private ArrayList<String> m_PicPathItems = null;
    /**
     * Position of the next cell, shared by every AddChildImageView call and reset to 0 by
     * onCreate.
     */
    private int  index = 0;
    private int  m_iPicItemSize = 0;
    private Matrix m_Mtrx = null;
    private ProgressDialog mProgressDlg = null;
    private ArrayList<Bitmap> m_BmpList = null;
    private Bundle m_SavedInstanceState;

    /**
     * Stays true until every picture has been decoded once; after that, cells take their images
     * from m_BmpList.
     */
    private boolean bFirstLoad = true;
    private int m_iColumNum = 0;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagegrid);
		m_SavedInstanceState = savedInstanceState;
		m_strPicDirPath =getIntent().getExtras().getString("picdir");
		// Each cell takes 100 px plus an 8 px margin, and the last column has no margin, so 8 is
		// added first: a 720 px screen gives (720 + 8) / 108 = 6 columns.
		m_iColumNum = ( Screen.iScrnWidth + 8 ) / 108;
		index = 0;
		
		// When onCreate reruns after a deletion this block is skipped, so the already shortened
		// lists and count are kept.
		if(bFirstLoad)
		{
			m_Mtrx = new Matrix();
			m_Mtrx.reset();
			m_Mtrx.postScale(0.5f,0.5f);
			m_PicPathItems = new ArrayList<String>();
			m_BmpList = new ArrayList<Bitmap>();
			getPicList();
			m_iPicItemSize = m_PicPathItems.size();
			Log.v("TAG","item.size: "+ m_iPicItemSize);
		}
		
		
		// An empty folder, or deleting the last picture, ends with a toast and no grid.
		if( m_iPicItemSize == 0)
		{ 
	    	Toast.makeText(this, "无快照文件",Toast.LENGTH_LONG).show();
	    	if( mProgressDlg != null ) mProgressDlg.dismiss();
		}
		else
		{
			mProgressDlg = ProgressDialog.show( this, "快照列表", "正在加载,请稍候！" );
			
			// 稍作延时后在主线程中加载图片网格
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						Thread.sleep( 200 );
					}
					catch( InterruptedException ex ){
	
					}
					// The thread only waits and then posts m_rLoadgrid to the main handler, where
					// the views are built.
					m_Handler.post(m_rLoadgrid);
				}
			}).start();
		}
		  
    } 

    
	/**
	 * Created while the activity object is built, on the main thread, so posted runnables run
	 * there.
	 */
	final Handler m_Handler = new Handler();
	 
	public void LoadPhotoGrid() {
	
		// Rows are the rounded-up quotient: 10 pictures in 4 columns give 3 rows. The last row is
		// padded with empty cells. They are counted before the build, which drops any file that
		// can't be decoded from m_iPicItemSize but leaves its cell.
		int iRows = (m_iPicItemSize + m_iColumNum - 1) / m_iColumNum;
		for(int i=0;i<iRows;i++)
		{
			LinearLayout ParentLayout = (LinearLayout)findViewById(R.id.LAYOUT_PICGRID);
			LinearLayout ChldLayout = new LinearLayout(this);
			ChldLayout.setOrientation(LinearLayout.HORIZONTAL);
			ChldLayout.setGravity(Gravity.CENTER_HORIZONTAL); 
			ChldLayout.setPadding(5, 5, 5, 5);
			ParentLayout.addView(ChldLayout,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

			for(int j=0;j<m_iColumNum;j ++)
			{
				AddChildImageView(ChldLayout);
	
			}
		}		
		if( mProgressDlg != null ) mProgressDlg.dismiss();
	}

	final Runnable m_rLoadgrid = new Runnable(){
		public void run(){
			LoadPhotoGrid();    
		}    
	};
	
    private void AddChildImageView(LinearLayout ChldLayout)
    {
		ImageView ImgView = new ImageView(this);
		
		LinearLayout.LayoutParams LayoutParam= 
			new LinearLayout.LayoutParams(100,100);

		// Every cell except the last of a row by index gets an 8 px right margin, matching the 108
		// px per cell used for the column count.
		if(index % m_iColumNum != (m_iColumNum - 1))
		{
			LayoutParam.rightMargin = 8;
		}

		ChldLayout.addView(ImgView,LayoutParam);

		// Cells past the last picture stay empty and get no listeners.
		if(index < m_iPicItemSize )
		{ 
			Bitmap bmp;
			if (!bFirstLoad) {
				Bitmap bmp2 = m_BmpList.get(index);
				ImgView.setImageBitmap(bmp2);
			} else {
			// A file that cannot be decoded is deleted and dropped from the list, and its cell is
			// left blank; the next picture takes the next cell. A large picture is decoded at a
			// fraction of its size, still at least 400 px on its longer side (the decoder rounds the
			// sample size down to a power of two).
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(m_PicPathItems.get(index), opts);
			// For example, a 1000x750 picture gives 1000 / 400 = 2 and is decoded at 500x375.
			opts.inSampleSize = Math.max(opts.outWidth, opts.outHeight) / 400;
			opts.inJustDecodeBounds = false;
			Bitmap tbmp=BitmapFactory.decodeFile(m_PicPathItems.get(index), opts);
			if( tbmp == null ) {
					File file=new File(m_PicPathItems.get(index));
					file.delete();
					m_PicPathItems.remove(index);
					m_iPicItemSize -- ;
					// The failed file took no index, so if it was the last one the first load ends
					// here.
					if( index == m_iPicItemSize ) bFirstLoad = false;
				return;
			}

			int cx=tbmp.getWidth();
			int cy=tbmp.getHeight();
			// Crops the central 60% and then scales it by 0.5. A 1280x720 photo, decoded at 640x360,
			// is cut at (64,36) to 384x216 and becomes 192x108.
			bmp = Bitmap.createBitmap(tbmp, cx/10, cy/10, cx*3/5,cy*3/5, m_Mtrx,true);
			m_BmpList.add(bmp);

			ImgView.setImageBitmap(bmp);
			tbmp.recycle();
			}
			//传递相册中的下标
			ImgView.setOnClickListener(new View.OnClickListener() {
				// Copies index when the listener is made, because the field moves on for later
				// cells.
				public int pos = index;
				
			public void onClick(View v) {
					Intent intent = new Intent(PicFileListActivity.this, ImageDisplayActivity.class);
					intent.putExtra("imgindex", pos);
					intent.putExtra("picpathlist", m_PicPathItems);
					startActivity(intent);
				}
			});

				ImgView.setOnLongClickListener(new View.OnLongClickListener(){
					public int pos = index;
					@Override
					public boolean onLongClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PicFileListActivity.this);
			builder.setMessage("确定要删除文件吗?")
			       .setCancelable(false)
			       .setTitle("提示")
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					// pos matches both lists at this moment; once the item is removed, onCreate
					// rebuilds every cell and listener in the new order.
					String filename = m_PicPathItems.get(pos);
					File f=new File(filename);
				                
					if(f.exists())
					{
						Bitmap bmp2 = m_BmpList.get(pos);
						bmp2.recycle();
						m_PicPathItems.remove(pos);
						m_BmpList.remove(pos);
						m_iPicItemSize -- ;
						
						f.delete();
						// Rerunning onCreate resets the layout through setContentView and sets
						// index to 0; because bFirstLoad is false, the grid is filled from
						// m_BmpList.
						onCreate(m_SavedInstanceState);
					}
		
		           } 
			       })
				           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				                    dialog.cancel();
				               }
				           });
					builder.show();
					return true; 
					}
				});
			}
		index++;
		if( index == m_iPicItemSize ) bFirstLoad = false;
			}
    @Override
    protected void onStart() {
    	// Registers this activity in AppOnService before the superclass start.
    	AppOnService.m_Context = this;
    	super.onStart();
    }
		
	/**
	 * Adds the absolute path of every non-directory entry to m_PicPathItems in listFiles order;
	 * m_strPicList keeps the same paths at their original indexes, with null where a subfolder
	 * was. It shows a toast and returns false when the path is missing, is not a folder, or is
	 * empty.
	 */
	public boolean getPicList() {
		File sf = new File(m_strPicDirPath);
		if(sf.exists() && sf.isDirectory())
		{
			File[] files = sf.listFiles();
			if(files == null || files.length == 0)
			{
				Toast toast = Toast.makeText(this, "无抓拍文件",
			             Toast.LENGTH_SHORT);
				toast.show();
			return false;
			}
			else
			{
			int size = files.length;
			m_strPicList = new String[size];
			for(int i=0;i<size;i++)
			{
				String strFileAbsPathString = files[i].getAbsolutePath();
				if(!files[i].isDirectory()) {
					m_strPicList[i] = strFileAbsPathString;
					m_PicPathItems.add(strFileAbsPathString);
				}
				
			}
			
			return true;
			}
		}
		else
		{
			Toast.makeText(this, "路径错误",
				     Toast.LENGTH_SHORT).show();
			return false;
		}
		
	}


	/**
	 * Drops the cached thumbnail list before the activity is destroyed.
	 */
	public void onDestroy() {
		m_BmpList.clear();
		m_BmpList = null;
		super.onDestroy();
	} 
		
}
