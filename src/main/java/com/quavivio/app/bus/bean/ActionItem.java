/*
 * A plain holder for one clickable action entry: title and icon resource ids, a selected flag, an
 * enabled flag and the click listener to run. All fields are public and mutable, so the holder can
 * flip selected or enabled after construction.
 */
package com.quavivio.app.bus.bean;

import android.view.View;

/**
 * 操作项：图标、文字、选中状态、是否有效及点击监听
 * 
 */
public class ActionItem {
	public int titleRes; // 文字资源
	public int iconRes; // 图标资源
	public boolean selected; // 是否选中
	public boolean enabled = true; // 是否有效
	public View.OnClickListener clickListener;

	/**
	 * Title-only constructor: iconRes is set to -1 and the item is enabled.
	 */
	public ActionItem(int titleRes, boolean selected, View.OnClickListener clickListener) {
		this(titleRes, -1, selected, true, clickListener);
	}

	public ActionItem(int titleRes, int iconRes, boolean selected, boolean enabled, View.OnClickListener clickListener) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.selected = selected;
		this.clickListener = clickListener;
		this.enabled = enabled;
	}

	/**
	 * Delegates to the full constructor with enabled fixed to true.
	 */
	public ActionItem(int titleRes, int iconRes, boolean selected, View.OnClickListener clickListener) {
		this(titleRes, iconRes, selected, true, clickListener);
	}
}
