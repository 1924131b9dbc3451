/*
 * Holds the logging switches: DEBUG_ALL is a mutable master switch and the rest are compile-time
 * per-module flags; Logger ANDs DEBUG_ALL with whatever flag it is given.
 */
package com.ixnezo.utils.logger;

@SuppressWarnings("unused")
public class LoggerConfig {
    /* 总开关 */
    public static boolean DEBUG_ALL = true;

    /* 某个类的开关 */
    public static final boolean DEBUG_FILE = true; // 文件写操作
    public static final boolean DEBUG_CLIB = true; // Clib工具类
    public static final boolean DEBUG_COMM = true; // 一些跟设备无关的公用库
    public static final boolean DEBUG_BITMAP = true; // 图像工具库
    public static final boolean DEBUG_SCENE = true; // 场景管理
    public static final boolean DEBUG_VIDEO = true; // 视频和传感器
    public static final boolean DEBUG_LEARN = true;

    public static final boolean DEBUG_PHONE = true;

    public static final boolean DEBUG_SKIN = true;

    /* 子模块的开关 */
    public static final boolean DEBUG_BIND_PHONE = true;
    /**
     * Being final, these submodule flags change only by editing and rebuilding.
     */
    public static final boolean DEBUG_EQUIPMENT = true;
    public static final boolean DEBUG_CONFIG = true;
    public static final boolean DEBUG_DEVICE = true;

    public static final boolean DEBUG_HTTP = true; // http 相关
    public static final boolean DEBUG_ALARM = true; // 报警相关
    public static final boolean DEBUG_AREA = true; // 区域和类别相关
    public static final boolean DEBUG_ACTIVITY = true; // 所有Activity
    public static final boolean DEBUG_USER = true; // 用户管理
    public static final boolean DEBUG_ANNOTATION = true; // annotation 相关

    /* 以下为调试相关 */
    public final static boolean WRITEFILE = false; // 是否记录到文件中

    /**
     * Only loggers constructed after this call see the new value, since Logger copies DEBUG_ALL
     * into its own flag at construction, so call it before creating any Logger.
     */
    public static void initLogger(boolean value) {
        DEBUG_ALL = value;
    }

}
