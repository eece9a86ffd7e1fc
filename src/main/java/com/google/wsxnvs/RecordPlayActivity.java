/*
 * Plays recorded video files from one directory through native LibAPI calls, while
 * RecordPlayService draws into this screen's SurfaceView. The two sides share state through
 * RecordPlayService's static fields (bPause, bPlay, playVideoRect and the surface) and through the
 * service instance's bSwitchable, bServiceExit and current video size. onCreate starts the chosen
 * record and lists its sibling files. surfaceCreated starts the service and, once the service
 * field is set, the one-second progress poll. Buttons change the native speed, frame pumping,
 * sound and layout. Switching files waits for bSwitchable, stops the old record and starts the new
 * one, and exiting clears bPlay and waits for bServiceExit before finish.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.LibAPI;
import com.google.wsxnvs.service.AppOnService;
import com.google.wsxnvs.service.AudioPlayService;
import com.google.wsxnvs.service.RecordPlayService;
import com.google.wsxnvs.tools.Screen;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Runs in landscape with the screen kept on. The intent must carry a "recpath" extra holding the
 * full path of the record to play.
 */
public class RecordPlayActivity extends Activity {

	private SurfaceView recordPlaySfView;
	private SurfaceHolder recordPlaySfHolder;
	/**
	 * Public and never assigned in this class. The progress poll does not start until something
	 * outside this class sets it.
	 */
	public RecordPlayService service = null;

	/**
	 * Set by the first back press and cleared 2500 ms later by m_rExitWait. A second press inside
	 * that window exits.
	 */
	private boolean m_bClickedBack = false;
	private Toast m_ExitToast = null;

	/**
	 * Placeholders only: UpdatePlayRect overwrites both values before m_rSetSfvlayout copies them
	 * into the layout.
	 */
	private int scaleVideoWidth = 1920;// 显示尺寸
	private int scaleVideoHeight = 1080;

	/**
	 * In milliseconds; every ShowToolBar call restarts this countdown.
	 */
	private static final int m_iHideDelayTime = 8000; // 延时

	private LinearLayout.LayoutParams sfvLayoutParams = null;

	// 各个按钮
	private ImageButton m_ZhenjinButton;
	private ImageButton m_PriorButton;
	private ImageButton m_SlowDownButton;
	private ImageButton m_PausePlayButton;
	private ImageButton m_SpeedupButton;
	private ImageButton m_NextButton;
	private ImageButton m_PumpingButton;
	private ImageButton m_SoundButton;
	private ImageButton m_FullScrnButton;

	// 当前录像文件的序号
	private int m_iCurFileIndex;

	// 录像文件列表，带完整路径
	private String[] m_strFileList;

	// 录制的文件个数
	private int m_iRecFileNum;

	// 当前播放的时间
	private int m_iCurPlayTime;

	// 录像的总时间
	private int m_iTotalPlayTime;

	// 底部动态显示信息
	private TextView m_PlayInfoText;

	// 播放进度文本
	private TextView m_PlayProgText;

	// 文件序号索引文本
	private TextView m_PlayIndexText;

	// 底部回看进度条
	private SeekBar m_PlayProgSeekBar;

	// 控制拖动
	private boolean m_bDragSeekBar = false;

	/**
	 * Lets both rExitRecordPlay and onDestroy unregister the receiver without unregistering it
	 * twice.
	 */
	private boolean m_bRegisteredReceiver = false;

	private ProgressDialog progressDialog = null;

	// 是否暂停
	private boolean m_bPause;

	// 是否退到后台
	private boolean m_bHomeKey;

	// 回看的快慢采样
	private int m_iPlyMode;

	// 抽帧
	private boolean m_bPumping;

	// 是否开启声音播放
	private boolean m_bSound;

	// 文件结束提示层的按钮
	private Button m_FileEndExitButton;
	private Button m_FileEndNextButton;
	private Button m_FileEndReplayButton;

	// 全屏显示
	private boolean bFullScrn;

	// 底部按钮区域
	private LinearLayout m_ToolBarLayout;

	// 当前点击的按键
	private ImageButton m_ClickedButton = null;
	// 控制按键背景变化
	private int m_iClickedBtnSrc;

	/**
	 * Built during construction on the main thread, so every posted runnable runs on the UI
	 * thread.
	 */
	private final Handler m_Handler = new Handler();

	// 录像是否已经开始播放
	private boolean m_bRecordPlay;

	// 文件结束提示层
	private LinearLayout m_FileEndLayout = null;

	/**
	 * One listener serves every control and dispatches on the view id.
	 */
	private View.OnClickListener onclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the video toggles the toolbar, and hiding it also cancels the pending
			// auto-hide.
			if (v.getId() == R.id.SFV_RECORDPLAY) {
				if (m_ToolBarLayout.getVisibility() == View.VISIBLE) {
					m_Handler.removeCallbacks(m_rHideToolbar);
					m_ToolBarLayout.setVisibility(View.INVISIBLE);
				} else {
					ShowToolBar();
				}
			} else if (v.getId() == R.id.LAYOUT_REC_TOOLBAR) {
				ShowToolBar();
			} else if (v.getId() == R.id.IMGBTN_RECPRIO) {
				m_PriorButton.setImageResource(R.drawable.rec_prio_2);
				SetBtnClicked(m_PriorButton, R.drawable.rec_prio);
				// Index 0 is the lower bound, so no switch starts there. Otherwise the index moves
				// first, because m_rSwitchRecord reads m_iCurFileIndex.
				if (m_iCurFileIndex == 0) {
					Toast.makeText(RecordPlayActivity.this, "已经是第一个", Toast.LENGTH_SHORT)
							.show();
				} else {
					m_iCurFileIndex--;
					progressDialog = ProgressDialog.show(
							RecordPlayActivity.this, "请稍候", "正在切换,请稍候..");
					SwitchRecordFile();
				}
			} else if (v.getId() == R.id.IMGBTN_RECSLOWDOWN) {
				m_SlowDownButton.setImageResource(R.drawable.rec_slowdown_2);
				SetBtnClicked(m_SlowDownButton, R.drawable.rec_slowdown);
				// Slowing down steps 2 to 1 and 1 to 3. It does nothing while paused or already at
				// 3, so no mode reaches the native side during a pause.
				if (m_iPlyMode == 3 || m_bPause) {
				} else {
					if (m_iPlyMode == 1) {
						m_iPlyMode = 3;
						m_PlayInfoText.setText("慢放");
					} else if (m_iPlyMode == 2) {
						m_iPlyMode = 1;
						m_PlayInfoText.setText("正常");
					}
					LibAPI.setPlaybackMode(m_iPlyMode);
				}
			} else if (v.getId() == R.id.IMGBTN_RECPAUSEPLAY) {
				// Pausing sends mode 0 but keeps m_iPlyMode, so resuming sends the speed that was
				// active before, for example 2 after a pause at fast.
				int iMode = 0;
				if (!m_bPause) {
					m_PausePlayButton
							.setImageResource(R.drawable.rec_pause_2);
					SetBtnClicked(m_PausePlayButton, R.drawable.rec_play);
					m_PlayInfoText.setText("暂停");
					iMode = 0;
				} else {
					m_PausePlayButton.setImageResource(R.drawable.rec_play_2);
					SetBtnClicked(m_PausePlayButton, R.drawable.rec_pause);
					iMode = m_iPlyMode;
					if (iMode == 1) {
						m_PlayInfoText.setText("正常");
					} else if (iMode == 2) {
						m_PlayInfoText.setText("快进");
					} else if (iMode == 3) {
						m_PlayInfoText.setText("慢放");
					}
				}
				LibAPI.setPlaybackMode(iMode);
				m_bPause = !m_bPause;
				// The service reads this static flag, so the service sees the pause as well as the
				// native player.
				RecordPlayService.bPause = m_bPause;
			} else if (v.getId() == R.id.IMGBTN_RECSPEEDUP) {
				m_SpeedupButton.setImageResource(R.drawable.rec_speedup_2);
				SetBtnClicked(m_SpeedupButton, R.drawable.rec_speedup);
				// Speeding up mirrors slowing down: 3 to 1, 1 to 2, and nothing at 2 or while
				// paused.
				if (m_iPlyMode == 2 || m_bPause) {
				} else {
					if (m_iPlyMode == 3) {
						m_iPlyMode = 1;
						m_PlayInfoText.setText("正常");
					} else if (m_iPlyMode == 1) {
						m_iPlyMode = 2;
						m_PlayInfoText.setText("快放");
					}
					LibAPI.setPlaybackMode(m_iPlyMode);
				}
			} else if (v.getId() == R.id.IMGBTN_RECNEXT) {
				m_NextButton.setImageResource(R.drawable.rec_next_2);
				SetBtnClicked(m_NextButton, R.drawable.rec_next);
				// With one file, m_iRecFileNum is 1 and index 0 already equals the last index, so
				// neither next nor prior switches.
				if (m_iCurFileIndex == m_iRecFileNum - 1) {
					Toast.makeText(RecordPlayActivity.this, "已经是最后一个",
							Toast.LENGTH_SHORT).show();
				} else {
					m_iCurFileIndex++;
					progressDialog = ProgressDialog.show(
							RecordPlayActivity.this, "请稍候", "正在切换,请稍候..");
					SwitchRecordFile();
				}
			} else if (v.getId() == R.id.IMGBTN_RECPUMPING) {
				ShowToolBar();
				int iPump = 0;
				// Frame pumping is a toggle sent as 1 or 0. It skips SetBtnClicked so that its
				// image keeps showing the current state.
				if (!m_bPumping) {
					m_PumpingButton
							.setImageResource(R.drawable.mpumpingextr_2);
					iPump = 1;
					m_PlayInfoText.setText("抽帧播放");
				} else {
					m_PumpingButton.setImageResource(R.drawable.mpumpingextr);
					m_PlayInfoText.setText("正常");
				}
				LibAPI.setPumpingFrame(iPump);
				m_bPumping = !m_bPumping;
			} else if (v.getId() == R.id.IMGBTN_RECZHENJIN) {
				ShowToolBar();
				// Sends mode 4 once and leaves m_iPlyMode and m_bPause alone, so the next speed or
				// pause/resume click sends a mode derived from those.
				LibAPI.setPlaybackMode(4);
				m_ZhenjinButton.setImageResource(R.drawable.rect_zhenjin_2);
				SetBtnClicked(m_ZhenjinButton, R.drawable.rect_zhenjin);
			} else if (v.getId() == R.id.IMGBTN_RECSOUND) {
				ShowToolBar();
				// Turning sound on sets the static flag before starting AudioPlayService. Turning
				// it off only clears the flag; nothing here stops the service.
				if (!m_bSound) {
					m_SoundButton.setImageResource(R.drawable.msound_2);
					AudioPlayService.m_keep_running = true;
					startService(new Intent(RecordPlayActivity.this,
							AudioPlayService.class));
				} else {
					m_SoundButton.setImageResource(R.drawable.msound);
					AudioPlayService.m_keep_running = false;
				}
				m_bSound = !m_bSound;
			} else if (v.getId() == R.id.IMGBTN_RECFULLSCRN) {
				ShowToolBar();
				// The pressed image is set now and the resting image 200 ms later. UpdatePlayRect
				// then recomputes the surface size from the new bFullScrn.
				if (bFullScrn) {
					m_FullScrnButton.setImageResource(R.drawable.mfullscrn_2);
					SetBtnClicked(m_FullScrnButton, R.drawable.mexitfull);
				} else {
					m_FullScrnButton.setImageResource(R.drawable.mexitfull_2);
					SetBtnClicked(m_FullScrnButton, R.drawable.mfullscrn);
				}
				bFullScrn = !bFullScrn;
				UpdatePlayRect();
			} else if (v.getId() == R.id.BTN_FILEENDBACK) {
				// 退出
				RecordPlayService.bPlay = false;

				// Only posts rExitRecordPlay back to the UI handler, which polls the service until
				// it reports exit.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						m_Handler.post(rExitRecordPlay);
					}
				};
				new Thread(runnable).start();
			} else if (v.getId() == R.id.BTN_FILEENDREPLAY) {
				// 重新播放
				m_FileEndLayout.setVisibility(View.INVISIBLE);
				// Replays the same index: SwitchRecordFile reloads m_strFileList[m_iCurFileIndex]
				// from the start.
				progressDialog = ProgressDialog.show(RecordPlayActivity.this,
						"请稍候", "正在载入,请稍候..");
				SwitchRecordFile();
			} else if (v.getId() == R.id.BTN_FILEENDNEXT) {
				// 下一个
				if (m_iCurFileIndex == m_iRecFileNum - 1) {
					Toast.makeText(RecordPlayActivity.this, "已经是最后一个",
							Toast.LENGTH_SHORT).show();
				} else {
					m_FileEndLayout.setVisibility(View.INVISIBLE);
					m_iCurFileIndex++;
					progressDialog = ProgressDialog.show(
							RecordPlayActivity.this, "请稍候", "正在切换,请稍候..");
					SwitchRecordFile();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordplay);
		// 强制横向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 屏幕常亮
		getWindow()
				.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		m_bClickedBack = false;
		bFullScrn = true;
		m_bPause = false;
		m_iPlyMode = 1;
		m_bPumping = false;
		m_bSound = false;

		// getExtras() returning null would throw here, so the starting intent must carry extras.
		String strFileRecPath = getIntent().getExtras().getString("recpath");

		int[] recInfo = new int[2];
		// The native call fills recInfo. Only slot 0, the total play time, is read, and it becomes
		// the SeekBar maximum.
		LibAPI.startPlayRecord(strFileRecPath, recInfo);
		m_iTotalPlayTime = recInfo[0];
		Log.v("tag", "m_iTotalPlayTime = " + m_iTotalPlayTime);
		// 获取录像列表
		m_iCurFileIndex = GetCurrentDirFileList(strFileRecPath);
		// A null list means the directory could not be listed. The count then falls back to 1 so
		// that the index text reads [1/1].
		if (m_strFileList == null)
			m_iRecFileNum = 1;
		else
			m_iRecFileNum = m_strFileList.length;

		recordPlaySfView = (SurfaceView) findViewById(R.id.SFV_RECORDPLAY);
		recordPlaySfView.setOnClickListener(onclicklistener);
		sfvLayoutParams = (LinearLayout.LayoutParams) recordPlaySfView
				.getLayoutParams();
		recordPlaySfHolder = recordPlaySfView.getHolder();
		recordPlaySfHolder.setKeepScreenOn(true); // 屏幕常亮
		// 设置回调函数
		recordPlaySfHolder.addCallback(new RecPlSfvCallBack());

		m_PriorButton = (ImageButton) findViewById(R.id.IMGBTN_RECPRIO);
		m_SlowDownButton = (ImageButton) findViewById(R.id.IMGBTN_RECSLOWDOWN);
		m_PausePlayButton = (ImageButton) findViewById(R.id.IMGBTN_RECPAUSEPLAY);
		m_SpeedupButton = (ImageButton) findViewById(R.id.IMGBTN_RECSPEEDUP);
		m_NextButton = (ImageButton) findViewById(R.id.IMGBTN_RECNEXT);
		m_PumpingButton = (ImageButton) findViewById(R.id.IMGBTN_RECPUMPING);
		m_ZhenjinButton = (ImageButton) findViewById(R.id.IMGBTN_RECZHENJIN);
		m_SoundButton = (ImageButton) findViewById(R.id.IMGBTN_RECSOUND);
		m_FullScrnButton = (ImageButton) findViewById(R.id.IMGBTN_RECFULLSCRN);
		m_PriorButton.setOnClickListener(onclicklistener);
		m_SlowDownButton.setOnClickListener(onclicklistener);
		m_PausePlayButton.setOnClickListener(onclicklistener);
		m_SpeedupButton.setOnClickListener(onclicklistener);
		m_NextButton.setOnClickListener(onclicklistener);
		m_PumpingButton.setOnClickListener(onclicklistener);
		m_ZhenjinButton.setOnClickListener(onclicklistener);
		m_SoundButton.setOnClickListener(onclicklistener);
		m_FullScrnButton.setOnClickListener(onclicklistener);

		m_FileEndExitButton = (Button) findViewById(R.id.BTN_FILEENDBACK);
		m_FileEndExitButton.setOnClickListener(onclicklistener);
		m_FileEndReplayButton = (Button) findViewById(R.id.BTN_FILEENDREPLAY);
		m_FileEndReplayButton.setOnClickListener(onclicklistener);
		m_FileEndNextButton = (Button) findViewById(R.id.BTN_FILEENDNEXT);
		m_FileEndNextButton.setOnClickListener(onclicklistener);

		m_PlayIndexText = (TextView) findViewById(R.id.TEXT_RECPLYINDEX);
		SetRecIndexText();
		m_PlayInfoText = (TextView) findViewById(R.id.TEXT_RECPLYINFO);
		m_PlayInfoText.setText("正常");
		m_PlayProgText = (TextView) findViewById(R.id.TEXT_RECPLTIME);
		m_PlayProgSeekBar = (SeekBar) findViewById(R.id.SEEKBAR_RECPLYPROG);
		// Progress and the maximum share the unit of the native play time, so poll values are
		// passed to setProgress directly.
		m_PlayProgSeekBar.setMax(m_iTotalPlayTime);
		m_PlayProgSeekBar.setProgress(0);
		m_PlayProgSeekBar.setOnSeekBarChangeListener(seekbarlistener);
		m_ToolBarLayout = (LinearLayout) findViewById(R.id.LAYOUT_REC_TOOLBAR);
		m_ToolBarLayout.setOnClickListener(onclicklistener);
		// The toolbar starts visible and hides itself after the delay unless it is touched.
		m_Handler.postDelayed(m_rHideToolbar, m_iHideDelayTime);
		m_FileEndLayout = (LinearLayout) findViewById(R.id.LAYOUT_FILEENDTIP);
		m_FileEndLayout.setVisibility(View.INVISIBLE);
		// 监听屏幕开关
		registerScreenActionReceiver();
	}

	/**
	 * Callers set the pressed image first. The resting image src is restored after 200 ms, and any
	 * earlier pressed button gets its own resting image back at once.
	 */
	private void SetBtnClicked(ImageButton btn, int src) {
		ShowToolBar();
		if (m_ClickedButton != null) {
			m_ClickedButton.setImageResource(m_iClickedBtnSrc);
		}
		m_ClickedButton = btn;
		m_iClickedBtnSrc = src;
		m_Handler.postDelayed(m_rClickedBtn, 200);
	}

	private Runnable m_rClickedBtn = new Runnable() {
		@Override
		public void run() {
			if (m_ClickedButton != null) {
				m_ClickedButton.setImageResource(m_iClickedBtnSrc);
				m_ClickedButton = null;
			}
		}
	};

	/**
	 * In full screen, Screen.iScrnHeight becomes the width and Screen.iScrnWidth the height.
	 * Otherwise the video aspect is fitted by cross-multiplying. For example, with
	 * Screen.iScrnWidth 1080, Screen.iScrnHeight 1920 and a 704x576 video, 1080*704 = 760320 is
	 * not greater than 1920*576 = 1105920. The else branch then gives width 1080*704/576 = 1320
	 * and height 1080.
	 */
	public void UpdatePlayRect() {
		int iRealWidth;
		int iRealHeight;

		if (bFullScrn) {
			scaleVideoWidth = Screen.iScrnHeight;
			scaleVideoHeight = Screen.iScrnWidth;
		} else {
			iRealWidth = service.CurVideoWidth;
			iRealHeight = service.CurVideoHeight;
			if (Screen.iScrnWidth * iRealWidth > Screen.iScrnHeight * iRealHeight) {
				// 跟随屏幕高
				scaleVideoHeight = (int) (Screen.iScrnHeight * iRealHeight
						* 1.0 / (iRealWidth * 1.0));
				scaleVideoWidth = Screen.iScrnHeight;
			} else {
				scaleVideoWidth = (int) (Screen.iScrnWidth * iRealWidth
						* 1.0 / (iRealHeight * 1.0));
				scaleVideoHeight = Screen.iScrnWidth;
			}

		}
		// The service gets the new rectangle through a static field, while the view layout change
		// is posted to the handler.
		RecordPlayService.playVideoRect = new Rect(0, 0, scaleVideoWidth,
				scaleVideoHeight);
		m_Handler.post(m_rSetSfvlayout);
	}

	private Runnable m_rSetSfvlayout = new Runnable() {
		public void run() {
			Log.v("tag", "mSetSfvlayout-----------");
			sfvLayoutParams.width = scaleVideoWidth;
			sfvLayoutParams.height = scaleVideoHeight;
			recordPlaySfView.setLayoutParams(sfvLayoutParams);
		}
	};

	@Override
	public void onStart() {
		Log.v("tag", "RecordPlay onStart!!!!");
		// A return to the foreground lifts the service pause unless the user paused or the file
		// has ended, and any later onPause sets it again unless the activity is exiting.
		m_bHomeKey = true;
		// Keeps the service paused if the user paused or the file-end layer is showing, so
		// returning to the app does not restart a finished file.
		RecordPlayService.bPause = m_bPause || m_FileEndLayout.getVisibility() == View.VISIBLE;
		AppOnService.m_Context = this;
		super.onStart();
	}

	@Override
	public void onPause() {
		// During exit m_bHomeKey is false, so leaving the screen then does not set the pause flag.
		if (m_bHomeKey) {
			RecordPlayService.bPause = true;
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// If bPlay is already false, a single press exits without the confirmation toast.
			if (m_bClickedBack == false && RecordPlayService.bPlay) {
				m_bClickedBack = true;
				m_ExitToast = Toast.makeText(this, "再按一次关闭播放界面",
						Toast.LENGTH_LONG);
				m_ExitToast.show();
				m_Handler.postDelayed(m_rExitWait, 2500);
			} else {
				// 退出
				m_bHomeKey = false;
				m_Handler.removeCallbacks(m_rExitWait);
				if (m_ExitToast != null)
					m_ExitToast.cancel();
				m_ToolBarLayout.setVisibility(View.INVISIBLE);
				m_PlayInfoText.setText("正在退出,请稍候..");
				// Clearing bPlay asks the service to stop; rExitRecordPlay then waits for its
				// bServiceExit.
				RecordPlayService.bPlay = false;

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						m_Handler.post(rExitRecordPlay);
					}
				};
				new Thread(runnable).start();
			}
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

	private Runnable m_rExitWait = new Runnable() {
		@Override
		public void run() {
			m_bClickedBack = false;
			if (m_ExitToast != null) {
				m_ExitToast.cancel();
			}
		}
	};

	/**
	 * Removing the pending hide first means the toolbar always gets a full 8000 ms after the last
	 * touch.
	 */
	private void ShowToolBar() {
		Log.v("tag", "ShowToolBar---------");
		m_Handler.removeCallbacks(m_rHideToolbar);
		m_ToolBarLayout.setVisibility(View.VISIBLE);
		m_Handler.postDelayed(m_rHideToolbar, m_iHideDelayTime);
	}

	private Runnable m_rHideToolbar = new Runnable() {
		@Override
		public void run() {
			if (m_ToolBarLayout.getVisibility() == View.VISIBLE) {
				m_ToolBarLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Shows a one-based position, for example index 2 of 5 as [3/5].
	 */
	public void SetRecIndexText() {
		m_PlayIndexText.setText("[" + (m_iCurFileIndex + 1) + "/"
				+ m_iRecFileNum + "]");
	}

	// 获取文件列表
	private int GetCurrentDirFileList(String strCurFileName) {
		// Lists the files of the file's directory in name order, as RecFileListActivity shows them.
		// The index stays 0 if no entry matches the full path. The path must contain a '/'.
		int iCurIndex = 0;
		int pos = strCurFileName.lastIndexOf("/");
		// Without a '/', pos is -1 and substring throws.
		String strDirPath = strCurFileName.substring(0, pos);
		Log.v("tag", "strDirPath = " + strDirPath);
		File file = new File(strDirPath);
		File[] files = file.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isFile();
			}
		});
		if (files == null)
			return iCurIndex;
		// Sorts by the File ordering, which compares path names, so the list order and the
		// prior/next order are the name order.
		Arrays.sort(files);
		int size = files.length;
		m_strFileList = new String[size];
		for (int i = 0; i < size; i++) {
			// The match compares absolute paths, so a relative or differently spelled path leaves
			// the index at 0.
			String strAbsPath = files[i].getAbsolutePath();
			m_strFileList[i] = strAbsPath;
			if (strCurFileName.equals(strAbsPath)) {
				iCurIndex = i;
			}
			Log.v("tag", "strList[i] = " + m_strFileList[i]);
		}
		return iCurIndex;
	}

	// 切换到相邻录像
	public void SwitchRecordFile() {
		// Pauses the service before waiting, and m_rSwitchRecord lifts the pause again once the
		// new file is loaded.
		RecordPlayService.bPause = true;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Busy-waits on a background thread in 200 ms steps so the UI thread stays free.
				// The old record is stopped on that thread before the new one starts on the
				// handler.
				while (!service.bSwitchable) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				LibAPI.stopPlayRecord();
				m_Handler.post(m_rSwitchRecord);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Runs on the handler thread after the old record is stopped. It starts the file at
	 * m_iCurFileIndex and resets the native side and this screen to mode 1, not paused, with frame
	 * pumping off, and hides the file-end layer. Progress polling restarts 500 ms later, and the
	 * pause set by SwitchRecordFile is lifted last.
	 */
	private Runnable m_rSwitchRecord = new Runnable() {
		@Override
		public void run() {
			int[] recInfo = new int[2];
			LibAPI.startPlayRecord(m_strFileList[m_iCurFileIndex], recInfo);
			m_iTotalPlayTime = recInfo[0];
			LibAPI.setPlaybackMode(1);
			LibAPI.setPumpingFrame(0);
			m_iPlyMode = 1;
			m_bPause = false;
			m_bPumping = false;
			m_PumpingButton.setImageResource(R.drawable.mpumpingextr);
			m_FileEndLayout.setVisibility(View.INVISIBLE);

			m_PlayInfoText.setText("正常");
			SetRecIndexText();

			m_PlayProgSeekBar.setMax(m_iTotalPlayTime);
			m_PlayProgSeekBar.setProgress(0);
			// Removing the pending poll first keeps only one poll chain running after a switch.
			m_Handler.removeCallbacks(m_rUpdateProg);
			m_Handler.postDelayed(m_rUpdateProg, 500);
			m_PausePlayButton.setImageResource(R.drawable.rec_pause);
			if (progressDialog != null)
				progressDialog.dismiss();
			RecordPlayService.bPause = false;
		}
	};

	private Runnable m_rUpdateProg = new Runnable() {
		@Override
		public void run() {
			// A zero total means the record could not be read, so playback exits.
			if (m_iTotalPlayTime == 0) {
				RecordPlayService.bPlay = false;
				m_Handler.post(rExitRecordPlay);
			}
			// While the service reports bSwitchable, the time reads 0 instead of querying the
			// native player. While the user drags, the last time is kept so the thumb is not
			// pulled back.
			if (service.bSwitchable) {
				m_iCurPlayTime = 0;
			} else if (!m_bDragSeekBar) {
				m_iCurPlayTime = LibAPI.getCurPlayTime();
			}
			Log.v("tag", "m_iCurPlayTime = " + m_iCurPlayTime
					+ "   m_iTotalPlayTime = " + m_iTotalPlayTime);
			// Polls every 1000 ms until the time reaches the total. For example, with a total of
			// 300, a reading of 300 goes to the else branch: the bar is filled, the service
			// paused, the end layer shown, and the poll is not posted again.
			if (m_iCurPlayTime < m_iTotalPlayTime) {
				// During a pause or a drag the poll keeps running but leaves the bar and the time
				// text untouched.
				if (!m_bPause && !m_bDragSeekBar) {
					m_PlayProgSeekBar.setProgress(m_iCurPlayTime);
					setCurTimeString(m_iCurPlayTime);
				}
				m_Handler.postDelayed(m_rUpdateProg, 1000);
			} else // 播放完毕
			{
				m_PlayProgSeekBar.setProgress(m_iTotalPlayTime);
				setCurTimeString(m_iTotalPlayTime);
				RecordPlayService.bPause = true;
				m_FileEndLayout.setVisibility(View.VISIBLE);

			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekbarlistener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			ShowToolBar();
			m_bDragSeekBar = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the finger lifts, using the bar position, which shares the native
			// time unit.
			m_iCurPlayTime = seekBar.getProgress();
			LibAPI.setCurPlayTime(m_iCurPlayTime);
			m_bDragSeekBar = false;
		}
	};

	class RecPlSfvCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		/**
		 * May run again after the surface is recreated. The view, holder and context are handed
		 * over every time, but m_bRecordPlay limits the service start and the poll to the first
		 * call.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.v("tag", "surfaceCreated==================");
			RecordPlayService.playSfView = recordPlaySfView;
			RecordPlayService.playSfHolder = recordPlaySfHolder;
			RecordPlayService.context = RecordPlayActivity.this;

			if (!m_bRecordPlay) {
				startService(new Intent(RecordPlayActivity.this,
						RecordPlayService.class));
				m_bRecordPlay = true;
				m_PlayProgSeekBar.setProgress(0);
				Runnable r = new Runnable() {
					@Override
					public void run() {
						// Waits off the UI thread in 100 ms steps until the service field is set,
						// because m_rUpdateProg reads service.bSwitchable.
						while (service == null) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
							}
						}
						m_Handler.postDelayed(m_rUpdateProg, 500);
					}
				};
				new Thread(r).start();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

	}

	/**
	 * Formats the values as minutes:seconds with at least two digits each. For example, 125 with a
	 * total of 3605 gives 02:05/60:05.
	 */
	public void setCurTimeString(int iCur) {
		DecimalFormat df = new DecimalFormat("00");
		String strTime = df.format(iCur / 60) + ":" + df.format(iCur % 60)
				+ "/" + df.format(m_iTotalPlayTime / 60) + ":"
				+ df.format(m_iTotalPlayTime % 60);
		m_PlayProgText.setText(strTime);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-off only logs, since onPause already sets the pause.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.v("tag", "ACTION_SCREEN_OFF");
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.v("tag", "ACTION_SCREEN_ON");
				// Only screen-on affects playback; it lifts the pause that onPause set, as onStart does.
				RecordPlayService.bPause = m_bPause || m_FileEndLayout.getVisibility() == View.VISIBLE;
			}
		}
	};

	/**
	 * finish runs only after the service reports bServiceExit; until then this is posted again
	 * every 100 ms, leaving the UI thread free. The receiver is unregistered at most once, guarded
	 * by m_bRegisteredReceiver.
	 */
	private Runnable rExitRecordPlay = new Runnable() {
		@Override
		public void run() {
			// Sound and the progress poll stop on the first run, even while the service has not
			// yet exited.
			AudioPlayService.m_keep_running = false;
			m_Handler.removeCallbacks(m_rUpdateProg);
			if (!service.bServiceExit) {
				m_Handler.postDelayed(this, 100);
				return;
			}
			m_bRecordPlay = false;
			if (m_bRegisteredReceiver) {
				unregisterReceiver(receiver);
				m_bRegisteredReceiver = false;
			}
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Covers closing without rExitRecordPlay; the flag stops a second unregister after that
		// runnable already did it.
		if (m_bRegisteredReceiver) {
			unregisterReceiver(receiver);
			m_bRegisteredReceiver = false;
		}
		super.onDestroy();
	}

	private void registerScreenActionReceiver() {
		// The flag is set before registering, so the exit paths see it as soon as the receiver
		// exists.
		m_bRegisteredReceiver = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(receiver, filter);
	}
}
