/*
 * Keeps two text logs, one for user events and one for system events, in the folder formed by the
 * StDev root path plus MyApp.appSaveDir. Each entry is appended as two lines, a timestamp and then
 * the content, and reading pairs lines back up in that order. Pruning by age or by count reads a
 * whole file through logRead, deletes and recreates it, then writes back the kept entries.
 * Changing either limit prunes both files at once. Errors are swallowed: writes and pruning just
 * return, and reads return null.
 */
package com.google.wsxnvs.tools;

import android.util.Log;

import com.google.wsxnvs.MyApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger
{
	/**
	 * Age limit in days used by delOutDatedSpec.
	 */
	private static int m_iMaxSaveDays = 30;
	/**
	 * Threshold that delOverflowSpec compares with the number of lines read, which is two per
	 * entry.
	 */
	private static int m_iMaxSaveNumb = 500;
	
	/**
	 * The new limit takes effect immediately by pruning both files.
	 */
	public static void setLogMaxSaveDays(int NumbDays)
	{
		Logger.m_iMaxSaveDays = NumbDays;
		Logger.delOutDated();
	}
	
	public static void setLogMaxSaveNumb(int NumbLogs)
	{
		Logger.m_iMaxSaveNumb = NumbLogs;
		Logger.delOverflow();
	}
	
	public static int getLogMaxSaveDays()
	{
		return Logger.m_iMaxSaveDays;
	}
	
	public static int getLogMaxSaveNumb()
	{
		return Logger.m_iMaxSaveNumb;
	}
	
	private static final String m_strUserFile = "log_user_s.txt";
	private static final String m_strSystFile = "log_syst_s.txt";
	/**
	 * Size of the read buffer in lines. logRead stops after storing 20478 lines, so at most 10239
	 * entries are returned.
	 */
	private final static  int MAXLINENUM     = 20480;
	/**
	 * This fixed-width format, largest field first, makes string order match time order, which
	 * delOutDatedSpec relies on.
	 */
	private final static  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static void userLogWrite(String content)
	{
		Logger.logWrite(m_strUserFile, content);
	}
	
	public static void systLogWrite(String content)
	{
		Logger.logWrite(m_strSystFile, content);
	}
	
	private static void logWrite(String strFileName, String content)
	{
		// strDefaultRootPath is empty when external storage was not mounted at the first GetStDev
		// call.
		String strDir = SDGetter.GetStDev().strDefaultRootPath + MyApp.appSaveDir;
		try
		{
			File path = new File(strDir);
			if (!path.exists())
			{
				// The mkdirs result is not checked; a failure surfaces when createNewFile throws
				// and the write is dropped.
				path.mkdirs();
			}
		}
		catch (Exception e2)
		{
			return;
		}
		String strFile = strDir + strFileName;
		File logFile = new File(strFile);
		try
		{
			if(!logFile.exists())
			{
				logFile.createNewFile();
			}
		}
		catch (Exception e)
		{
			return;
		}
		Date CurDate = Calendar.getInstance().getTime();
		String strDateTime = sdf.format(CurDate);
		Log.v("tag", "Calendar---- strWriteContent="+strDateTime);
		// The writers are closed even when a write fails.
		try (FileWriter fw = new FileWriter(logFile, true); BufferedWriter bfw = new BufferedWriter(fw))
		{
			bfw.write(strDateTime);
			bfw.newLine();
			bfw.write(content);
			bfw.newLine();
		}
		catch (Exception e1)
		{
			return;
		}
	}
	
	public static String[] userLogRead()
	{
		return Logger.logRead(m_strUserFile);
	}
	
	public static String[] systLogRead()
	{
		return Logger.logRead(m_strSystFile);
	}
	
	private static String[] logRead(String strFileName)
	{
		String[] strTmpRealLines = new String[MAXLINENUM];
		int iCount = 0;
		String strDir = SDGetter.GetStDev().strDefaultRootPath + MyApp.appSaveDir;
		try
		{
			String strFile = strDir + strFileName;
			File logFile = new File(strFile);
			if (!logFile.exists())
			{
				return null;// empty
			}
			try (FileReader fr = new FileReader(logFile); BufferedReader bfr = new BufferedReader(fr))
			{
				String strDate;
				String strContent;
				while((strDate = bfr.readLine()) != null)
				{
					// A trailing timestamp line with no content line is ignored.
					if ((strContent = bfr.readLine()) == null)
						break;
					if(iCount < MAXLINENUM - 2)
					{
						strTmpRealLines[iCount] = strDate;
						strTmpRealLines[iCount + 1] = strContent;
						iCount += 2;
					}
					else //overflow
					{
						break;
					}
				}
			}
			// An empty file returns null, just like a missing file.
			if (iCount == 0)
				return null;
		}
		catch (Exception e1)
		{
			return null;
		}
		// Copies only the filled slots, so the result length is even and equals the lines read.
		String[] strRealLines = new String[iCount];
		for (int i = 0; i < iCount; i++)
		{
			strRealLines[i] = strTmpRealLines[i];
		}
		try
		{
			return strRealLines;
		}
		catch (Exception e1)
		{
			return null;
		}
	}
	
	public static void delOutDated()
	{
		delOutDatedSpec(m_strUserFile);
		delOutDatedSpec(m_strSystFile);
	}
	
	private static void delOutDatedSpec(String strFileName)
	{
		String[] logList = logRead(strFileName);
		if (logList != null)
		{
			long todaytime = Calendar.getInstance().getTime().getTime();
			// The 1000L makes the product long; for example, 30 days gives 2,592,000,000 ms
			// subtracted from now to form the cutoff.
			long daysinminsec = m_iMaxSaveDays * 24 * 60 * 60 * 1000L;
			Date dateToday = new Date(todaytime - daysinminsec);
			String strToday = sdf.format(dateToday);
			int iCount = logList.length;
			String strFile = SDGetter.GetStDev().strDefaultRootPath + MyApp.appSaveDir + strFileName;
			try
			{
				File logFile = new File(strFile);
				// Between the delete and the rewrite, the entries live only in logList. If delete
				// fails, the file is left untouched.
				if(logFile.delete() && logFile.createNewFile())
				{
					try (FileWriter fw = new FileWriter(logFile, false); BufferedWriter bfw = new BufferedWriter(fw))
					{
						// Walks entry pairs. An entry stamped exactly at the cutoff fails the
						// strict comparison and is dropped.
						for(int i = 0; i < iCount-1; i += 2)
						{
							// keep only entries newer than the cutoff date
							if(strToday.compareTo(logList[i]) < 0)
							{
								bfw.write(logList[i]);
								bfw.newLine();
								bfw.write(logList[i + 1]);
								bfw.newLine();
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				return;
			}
		}
	}
	
	public static void delOverflow()
	{
		delOverflowSpec(m_strUserFile);
		delOverflowSpec(m_strSystFile);
	}
	
	public static void delOverflowSpec(String strFileName)
	{
		String[] logList = logRead(strFileName);
		if ( logList != null)
		{
			int iCount = logList.length;
			// This compares lines, not entries: with a limit of 500, a file of 250 entries passes
			// here but is rewritten unchanged, because nothing is skipped until it has more than
			// 980 lines.
			if(iCount >= m_iMaxSaveNumb)
			{
				String strFile = SDGetter.GetStDev().strDefaultRootPath + MyApp.appSaveDir + strFileName;
				try
				{
					File logFile = new File(strFile);
					if(logFile.delete() && logFile.createNewFile())
					{
						try (FileWriter fw = new FileWriter(logFile, false); BufferedWriter bfw = new BufferedWriter(fw))
						{
							// Oldest entries are skipped until iCount no longer exceeds iMaxNum*2.
							// Each skipped entry raises iMaxNum by one, so limit - 10 entries stay: with a
							// limit of 500 and 1000 lines, iMaxNum starts at 490 and the ten oldest go.
							int iMaxNum = m_iMaxSaveNumb - 10;
							for(int i = 0; i < iCount-1; i += 2)
							{
								if(iCount > iMaxNum*2)//delete all overflow lines
								{
									iMaxNum += 1;
									continue;
								}
								bfw.write(logList[i]);
								bfw.newLine();
								bfw.write(logList[i + 1]);
								bfw.newLine();
							}
						}
					}
				}
				catch (Exception e)
				{
					return;
				}
			}
		}
	}
	
	public static void deleteUsrLogFile()
	{
		deleteLogFile(m_strUserFile);
	}
	
	public static void deleteSysLogFile()
	{
		deleteLogFile(m_strSystFile);
	}
	
	private static void deleteLogFile(String strFileName)
	{
		String strDir = SDGetter.GetStDev().strDefaultRootPath + MyApp.appSaveDir;
		try
		{
			File path = new File(strDir);
			// Deleting a log can create the folder as a side effect when it is missing.
			if (!path.exists())
			{
				path.mkdirs();
			}
		}
		catch (Exception e2)
		{
			return;
		}
		String strFile = strDir + strFileName;
		File logFile = new File(strFile);
		try
		{
			if(logFile.exists())
			{
				logFile.delete();
			}
		}
		catch (Exception e)
		{
			return;
		}
	}
	
}
