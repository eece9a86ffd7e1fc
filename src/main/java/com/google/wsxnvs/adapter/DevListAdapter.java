/*
 * Builds device-list rows with SimpleAdapter's usual binding, then gives each row's favourite
 * button a listener that reports the row position to m_Call with true. Taps elsewhere in the row
 * are left to the list's own item-click handling.
 */
package com.google.wsxnvs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.google.wsxnvs.R;
import com.google.wsxnvs.interf.IAdapterCallBack;

import java.util.List;
import java.util.Map;

/*
 * 设备列表的适配器: 行内的收藏按钮回调 m_Call, 点击行的其他位置仍由列表处理
 */
public class DevListAdapter extends SimpleAdapter
{
	/**
	 * Public and set by the owner after construction. While it is null, the favourite buttons do
	 * nothing.
	 */
	public IAdapterCallBack m_Call = null;

	public DevListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		// 收藏按钮
		view.findViewById(R.id.IMGBTN_SETFAVR).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The listener is set again on every getView call, so a recycled row view always
				// reports the position it currently shows.
				if (m_Call != null)
					m_Call.SelectItem(v, position, true);
			}
		});
		return view;
	}
}
