package com.ixnezo.utils;

import com.ixnezo.utils.logger.Logger;
import com.ixnezo.utils.logger.LoggerConfig;

/**
 * The app's module loggers. They are built when this class is first used, which is after
 * CLibApplication's LoggerConfig.initLogger call, so the global switch applies to them.
 */
public class Log {
	public static final Logger Activity = new Logger("Activity", LoggerConfig.DEBUG_ACTIVITY);
	public static final Logger SmartConfig = new Logger("SmartConfig", LoggerConfig.DEBUG_CONFIG);
	public static final Logger User = new Logger("User", LoggerConfig.DEBUG_USER);
}
