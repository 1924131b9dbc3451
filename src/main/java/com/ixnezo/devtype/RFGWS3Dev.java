package com.ixnezo.devtype;

import java.util.ArrayList;

/**
 * RF gateway (S3). This edition maps no device to it; callers only test it with instanceof.
 */
public abstract class RFGWS3Dev extends WuDev {
	public RFGWS3Dev(int[] dev_guid, ArrayList<String> sparate_ssid) {
		super(dev_guid, sparate_ssid);
	}
}
