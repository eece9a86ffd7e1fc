/*
 * Shows one picture at a time from a list of file paths passed in the starting intent, beginning
 * at a given index. Touches on the image go to a gesture detector. A horizontal fling steps to the
 * neighbouring picture through ShowPicture, a single tap toggles the zoom button row, and the
 * buttons change the zoom through SetScale. ShowPicture is the only place m_iCurIndex changes, and
 * it always resets the scale to 1, so zoom never carries over from one picture to the next.
 */
package com.google.wsxnvs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.wsxnvs.service.AppOnService;

import java.io.File;
import java.util.ArrayList;

/*
 * 图片浏览: 左右滑动切换图片, 按钮放大/缩小/复原, 点击显示或隐藏按钮
 */
public class ImageDisplayActivity extends Activity
{
	private ImageView m_ImageView;
	private TextView m_InfoText;
	private LinearLayout m_ZoomBtnsLayout;
	/**
	 * Comes from the "picpathlist" extra, and every index used in this class is an index into it.
	 */
	private ArrayList<String> m_PicPathList;
	private int m_iCurIndex;
	/**
	 * Zoom factor shared by the three buttons. Each zoom-in multiplies it by 1.25 and each
	 * zoom-out divides it by 1.25, so two zoom-ins from 1.0 give 1.5625.
	 */
	private float m_fScale = 1.0f;
	private GestureDetector m_GestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagedisplay);

		Bundle bundle = getIntent().getExtras();
		// Both extras are read with no fallback, and ShowPicture(m_iCurIndex) below indexes the
		// list directly. The caller must therefore pass a non-empty list and an index inside it.
		m_iCurIndex = bundle.getInt("imgindex");
		m_PicPathList = bundle.getStringArrayList("picpathlist");

		m_ImageView = (ImageView) findViewById(R.id.IMG_IMGDISP_A);
		m_InfoText = (TextView) findViewById(R.id.TEXT_IMGDISPINFO);
		m_ZoomBtnsLayout = (LinearLayout) findViewById(R.id.LAYOUT_ZOOMBTNS);
		findViewById(R.id.IMGBTN_PICZOOMIN).setOnClickListener(onclicklistener);
		findViewById(R.id.IMGBTN_RESETSIZE).setOnClickListener(onclicklistener);
		findViewById(R.id.IMGBTN_PICZOOMOUT).setOnClickListener(onclicklistener);

		m_GestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
		{
			// Returning true here makes the detector report the down event as handled. onTouch
			// passes that result on, so the view keeps receiving the rest of the gesture; without
			// it, neither the fling nor the tap would be seen.
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				m_ZoomBtnsLayout.setVisibility(m_ZoomBtnsLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// A fling counts only if it moves at least 50 pixels sideways and more sideways
				// than up or down. For example, dx = -120 with dy = 30 shows the next picture,
				// while dx = 40 is ignored and returns false.
				float dx = e2.getX() - e1.getX();
				if (Math.abs(dx) < 50 || Math.abs(dx) < Math.abs(e2.getY() - e1.getY()))
					return false;
				// 向左滑动看下一张, 向右滑动看上一张
				if (dx < 0)
				{
					// There is no wraparound: at either end a toast is shown instead, and the
					// index stays the same.
					if (m_iCurIndex == m_PicPathList.size() - 1)
						Toast.makeText(ImageDisplayActivity.this, "已经是最后一张", Toast.LENGTH_SHORT).show();
					else
						ShowPicture(m_iCurIndex + 1);
				}
				else
				{
					if (m_iCurIndex == 0)
						Toast.makeText(ImageDisplayActivity.this, "已经是第一张", Toast.LENGTH_SHORT).show();
					else
						ShowPicture(m_iCurIndex - 1);
				}
				return true;
			}
		});
		// The view's touch handling is whatever the detector returns, so the gesture callbacks
		// above are the only reactions to touch on the image.
		m_ImageView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return m_GestureDetector.onTouchEvent(event);
			}
		});

		ShowPicture(m_iCurIndex);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Each time the activity becomes visible, it stores itself in the static
		// AppOnService.m_Context, replacing whichever activity was there before.
		AppOnService.m_Context = this;
	}

	private void ShowPicture(int index)
	{
		m_iCurIndex = index;
		String strPath = m_PicPathList.get(index);
		// decodeFile returns null for a file it cannot decode, and the view then shows no image,
		// although the info text is still updated.
		Bitmap bmp = BitmapFactory.decodeFile(strPath);
		m_ImageView.setImageBitmap(bmp);
		SetScale(1.0f);
		// For example, index 2 in a list of 5 whose path ends in "a.jpg" shows "3/5  a.jpg".
		m_InfoText.setText((index + 1) + "/" + m_PicPathList.size() + "  " + new File(strPath).getName());
	}

	private void SetScale(float fScale)
	{
		m_fScale = fScale;
		// Scaling the view itself changes only how it is drawn, around its pivot, and leaves its
		// layout size as it is.
		m_ImageView.setScaleX(m_fScale);
		m_ImageView.setScaleY(m_fScale);
	}

	private View.OnClickListener onclicklistener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v.getId() == R.id.IMGBTN_PICZOOMIN)
				SetScale(m_fScale * 1.25f);
			else if (v.getId() == R.id.IMGBTN_PICZOOMOUT)
				SetScale(m_fScale / 1.25f);
			else if (v.getId() == R.id.IMGBTN_RESETSIZE)
				SetScale(1.0f);
		}
	};
}
