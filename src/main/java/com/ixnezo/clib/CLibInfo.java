package com.ixnezo.clib;

/** Version data of the device SDK. */
public class CLibInfo {
	/** Source revision of the SDK build. */
	public String svn;
}
