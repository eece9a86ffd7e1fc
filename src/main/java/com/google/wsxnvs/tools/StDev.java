/*
 * Records whether external storage can be used for saving and under which root path. It also
 * checks a folder's existence, size and free space through StatFs. InitDev reads the mount state
 * once. SetSavePath records the save folder and may clear readiness. isSufficientSpace then
 * requires readiness plus at least MINAVSPACE megabytes free in that folder.
 */
package com.google.wsxnvs.tools;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage state for saving. bSaveDevReady only becomes true in InitDev; SetSavePath can only clear
 * it.
 */
public class StDev
{
    public String strSavePath = null;
    public String strDefaultRootPath = "";
    public boolean bSaveDevReady = false;
    /**
     * A threshold in megabytes, compared against whole megabytes available.
     */
    private static final int MINAVSPACE = 10;    // 10M
    
    public void InitDev()
    {
		// external storage check, MD states, mounted or removed
		String strExternalStorge = Environment.getExternalStorageState();
		// Only the fully mounted state counts as ready; a read-only mount or any other state
		// leaves the root path empty.
		if (Environment.MEDIA_MOUNTED.equals(strExternalStorge))
		{// normal
			bSaveDevReady = true;
			strDefaultRootPath = Environment
					.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		else
		{
			bSaveDevReady = false;
			strDefaultRootPath = "";
		}
    }
    
    public void SetSavePath(String savepath)
    {
        strSavePath = savepath;
        
        // The path is recorded either way, but it is only validated while storage is still ready.
        if (bSaveDevReady == true)
        {
            File skeDir = new File(savepath);
            if (skeDir == null || !skeDir.exists())
            {
                bSaveDevReady = false;
            }
            else 
            {
                StatFs statFs = new StatFs(strSavePath);
                // A filesystem reporting zero total blocks is treated as unusable.
                if (statFs.getBlockCount() == 0)
                {
                    bSaveDevReady = false;
                }
            }
        }
        
    }
    
    /**
     * Checks a candidate folder only; bSaveDevReady is left as it is.
     */
    public boolean isPathAvailable(String strPath)
    {
        boolean isPathAvailable = true;
        
        File skeDir = new File(strPath);
        if (skeDir == null || !skeDir.exists())
        {
            isPathAvailable = false;
        }
        else 
        {
            StatFs statFs = new StatFs(strPath);
            if (statFs.getBlockCount() == 0)
            {
                isPathAvailable = false;
            }
        }
        
        return isPathAvailable;
    }
    
    public boolean isSufficientSpace()
    {
        boolean bIsSufficientSpace = true;
        
        // strSavePath starts as null, so SetSavePath is expected to have run before this is called
        // on a ready device.
        if (bSaveDevReady == false)
        {
            bIsSufficientSpace = false;
        }
        else
        {
            File skeDir = new File(strSavePath);
            if (skeDir == null || !skeDir.exists())
            {
                bIsSufficientSpace = false;
            }
            else
            {
                bIsSufficientSpace = isSufficientSpaceEx(strSavePath);
            }
        }
        
        return bIsSufficientSpace;
    }
    
    private boolean isSufficientSpaceEx(String devpath)
    {
        boolean sufficent = true;
        StatFs statFs = new StatFs(devpath);
        //get block size of sdcard
        long blocSize = statFs.getBlockSize();
        //get available block number of sdcard
        long availaBlock = statFs.getAvailableBlocks();
        
        //tranfer to MB
        //1M = 1024 * 1024, 
        long sizeMB = (availaBlock * blocSize) / (1024 * 1024);
        
        // Available bytes are floored to whole megabytes. For example, 2000 free blocks of 4096
        // bytes is 8,192,000 bytes, which gives 7 MB and is reported as insufficient.
        if (sizeMB < MINAVSPACE)
            sufficent = false;
        
        return sufficent;
    }
}
