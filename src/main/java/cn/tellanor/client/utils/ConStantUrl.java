/*
 * Resolves the server address fresh on each call from a private preferences entry, falling back to
 * the server_url string resource when none is stored.
 */
package cn.tellanor.client.utils;

import android.content.Context;

import cn.tellanor.client.R;

/**
 * 服务器地址: 设置 server_url ("set_xml_20150730"), 默认为 R.string.server_url
 */
public class ConStantUrl {
	private static ConStantUrl instance;
	private Context context;

	private ConStantUrl(Context context) {
		this.context = context;
	}

	public static synchronized ConStantUrl getInstance(Context ctx) {
		// Rebuilt when a different application context is passed, so the cached instance only ever
		// holds an application context, never an activity.
		if (instance == null || instance.context != ctx.getApplicationContext()) {
			instance = new ConStantUrl(ctx.getApplicationContext());
		}
		return instance;
	}

	public String getServerUrl() {
		return context.getSharedPreferences("set_xml_20150730", Context.MODE_PRIVATE).getString("server_url",
				context.getString(R.string.server_url));
	}

	public String getPromotionUrl() {
		String url = getServerUrl();
		// Replaces the part after the last slash: a/b/index becomes a/b/promotion?id=.
		return url.substring(0, url.lastIndexOf('/')) + "/promotion?id=";
	}
}
