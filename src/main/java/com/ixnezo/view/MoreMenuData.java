package com.ixnezo.view;

/**
 * One entry of the "more" menu: an icon and the text shown (and matched by the click listener).
 */
public class MoreMenuData {
	public final int iconRid;
	public final String title;

	public MoreMenuData(int iconRid, String title) {
		this.iconRid = iconRid;
		this.title = title;
	}
}
