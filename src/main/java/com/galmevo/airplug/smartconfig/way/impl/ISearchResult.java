package com.galmevo.airplug.smartconfig.way.impl;

import com.galmevo.airplug.smartconfig.way.search.FoundLanDev;

/**
 * 局域网扫描结果回调
 */
public interface ISearchResult {
	/** A newly configured device was found on the LAN. */
	void resultCallBack(FoundLanDev foundLanDev);
}
