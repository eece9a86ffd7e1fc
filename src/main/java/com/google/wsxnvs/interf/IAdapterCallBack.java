/*
 * One-method callback reporting a view, its position and whether it is now selected.
 */
package com.google.wsxnvs.interf;

import android.view.View;

public interface IAdapterCallBack {
	void SelectItem(View v, int index, boolean bSelected);
}
