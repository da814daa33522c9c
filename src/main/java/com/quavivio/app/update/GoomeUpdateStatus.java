package com.quavivio.app.update;

// 更新状态回调
public class GoomeUpdateStatus {
	public static final int Yes = 0; 					// 有更新
	public static final int No = 1; 					// 无更新
	public static final int NoneWifi = 2; 				// 非wifi下提示更新
	public static final int Timeout = 3; 				// 超时
	public static final int IsUpdate = 4; 				// 正在更新
	public static final int Update = 5; 				// 更新中
	public static final int NotNow = 6; 				// 暂不升级
	public static final int Ignore = 7; 				// 忽略此版本
	
	/**
	 * The status, style and download groups reuse the same numbers, so a value only means
	 * something within its own group.
	 */
	public static final int STYLE_DIALOG = 0; 			// Dialog风格
	public static final int STYLE_NOTIFICATION = 1;		// Notification风格
	
	public static final int DOWNLOAD_COMPLETE_FAIL = 0; // 下载失败
	public static final int DOWNLOAD_COMPLETE_SUCCESS = 1; // 下载成功
	public static final int DOWNLOAD_NEED_RESTART = 3; // 下载中, 出现网络切换, 非WIFI
}
