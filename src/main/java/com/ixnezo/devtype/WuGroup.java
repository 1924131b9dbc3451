package com.ixnezo.devtype;

/**
 * Groups a device type can belong to (see WuDev.getDevGroup).
 */
public enum WuGroup {
	GROUP_CAMERA
}
