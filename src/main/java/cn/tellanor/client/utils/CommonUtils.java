/*
 * Small helpers: a date formatter and the network type as an int.
 */
package cn.tellanor.client.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
	public static String formatDate(long ms) {
		// Uses the device's default time zone and locale; ms is in milliseconds since the epoch.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** 网络模式: NetworkType 的序号 (0 无网络, 1 WIFI, 2 移动网络, 3 有线, 4 其他) */
	public static int getNetMode(Context context) {
		return AppUtils.getNetworkType(context).ordinal();
	}
}
