package com.ixnezo.utils;

import java.util.HashSet;
import java.util.Set;

/** Serial numbers whose upgrade was already offered in this run of the app. */
public class DevUpgradeRunCheck {
	private static final DevUpgradeRunCheck instance = new DevUpgradeRunCheck();
	private final Set<Long> checked = new HashSet<Long>();

	public static DevUpgradeRunCheck getInstance() {
		return instance;
	}

	public synchronized boolean findCheckedDev(long sn) {
		return checked.contains(sn);
	}

	public synchronized void addCheckedDev(long sn) {
		checked.add(sn);
	}
}
