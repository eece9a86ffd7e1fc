/*
 * Binds file rows through SimpleAdapter and keeps each row's checkbox state in a map keyed by
 * position, because recycled row views cannot hold it themselves. RegCall sets the callback and
 * resets the map to false for the given number of rows. getView restores each checkbox from the
 * map, and a click reports the checkbox's new state to m_Call. getIsCheckedMap returns the map
 * itself, so its caller works on the same entries that getView reads.
 */
package com.google.wsxnvs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import com.google.wsxnvs.R;
import com.google.wsxnvs.interf.IAdapterCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 文件(夹)列表的适配器: 每行的CheckBox显示选中表中的状态, 点击时回调 m_Call
 */
public class FileListAdapter extends SimpleAdapter
{
	private IAdapterCallBack m_Call = null;
	/**
	 * Positions missing from the map are shown unchecked.
	 */
	private HashMap<Integer, Boolean> m_IsCheckedMap = new HashMap<Integer, Boolean>();

	public FileListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
	}

	public void RegCall(IAdapterCallBack call, int count)
	{
		m_Call = call;
		// Clearing first stops entries from an earlier, longer list from surviving. For example,
		// count 3 leaves only keys 0, 1 and 2, all false.
		m_IsCheckedMap.clear();
		for (int i = 0; i < count; i++)
		{
			m_IsCheckedMap.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getIsCheckedMap()
	{
		return m_IsCheckedMap;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.CHECK_FILEITEM_SEL);
		Boolean bChecked = m_IsCheckedMap.get(position);
		// 只在点击时回调, 重绘时设置状态不回调
		checkBox.setChecked(bChecked != null && bChecked);
		// getView never writes to the map itself. A toggle therefore survives a redraw only if the
		// receiver of m_Call records it in getIsCheckedMap.
		checkBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (m_Call != null)
					m_Call.SelectItem(v, position, ((CheckBox) v).isChecked());
			}
		});
		return view;
	}
}
