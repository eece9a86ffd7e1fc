/*
 * Downloads the new installer from the URL given by MyApp.getServerApkUrl and passes the file to
 * the system for installing. onCreate shows a progress dialog that cannot be cancelled and starts
 * a worker thread. DownloadApk writes the file to storage and posts progress through m_Handler,
 * and the thread then posts either m_rInstall or m_rFailed. Both of those dismiss the dialog and
 * finish the activity. m_ApkFile is set on the worker thread and read by m_rInstall on the main
 * thread.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.wsxnvs.tools.SDGetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 下载服务器上的新版本安装包, 完成后交给系统安装
 */
public class UpdateActivity extends Activity
{
	private ProgressDialog m_ProgressDlg = null;
	private File m_ApkFile = null;
	/**
	 * The handler is created while the activity is being built on the main thread, so every
	 * runnable posted to it runs on the UI thread. The dialog and startActivity are only touched
	 * there.
	 */
	private final Handler m_Handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_ProgressDlg = new ProgressDialog(this);
		m_ProgressDlg.setTitle("更新");
		m_ProgressDlg.setMessage("正在下载,请稍候..");
		m_ProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressDlg.setCancelable(false);
		m_ProgressDlg.show();

		final String strApkUrl = ((MyApp) getApplicationContext()).getServerApkUrl();
		new Thread(new Runnable()
		{
			public void run()
			{
				boolean bOk = DownloadApk(strApkUrl);
				// The outcome is posted rather than run here because this is the worker thread.
				m_Handler.post(bOk ? m_rInstall : m_rFailed);
			}
		}).start();
	}

	private boolean DownloadApk(String strApkUrl)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(strApkUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status other than 200 ends the download before any file or folder is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			final int iTotal = conn.getContentLength();
			File dir = new File(SDGetter.GetStDev().strDefaultRootPath + MyApp.appSaveDir);
			dir.mkdirs();
			// The file name is the last path segment of the URL, so ".../x/new.apk" is saved as
			// "new.apk" in the app's save folder on the storage root.
			m_ApkFile = new File(dir, strApkUrl.substring(strApkUrl.lastIndexOf('/') + 1));
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(m_ApkFile);
			byte[] buf = new byte[8192];
			int len, iDone = 0;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
				iDone += len;
				// A fresh final copy is needed for each post because the anonymous runnable cannot
				// capture the changing iDone. Each runnable sets the dialog to the running total
				// at the moment of its chunk.
				final int iProgress = iDone;
				m_Handler.post(new Runnable()
				{
					public void run()
					{
						m_ProgressDlg.setMax(iTotal);
						m_ProgressDlg.setProgress(iProgress);
					}
				});
			}
			out.close();
			in.close();
			return true;
		}
		catch (Exception e)
		{
			// Any exception, whether from the network or from writing the file, is reported the
			// same way as a bad status.
			return false;
		}
	}

	private Runnable m_rInstall = new Runnable()
	{
		public void run()
		{
			m_ProgressDlg.dismiss();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type is what makes the system offer to install the file
			// rather than just open it.
			intent.setDataAndType(Uri.fromFile(m_ApkFile), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}
	};

	private Runnable m_rFailed = new Runnable()
	{
		public void run()
		{
			m_ProgressDlg.dismiss();
			Toast.makeText(UpdateActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	};
}
