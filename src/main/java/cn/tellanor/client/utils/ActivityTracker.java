/*
 * Process-wide registry of activities that can all be finished at once. It holds only weak
 * references, so a listed activity can still be garbage-collected.
 */
package cn.tellanor.client.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记下单机模式打开的页面，退出时一起关闭
 */
public class ActivityTracker {
	private static ActivityTracker instance;
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static synchronized ActivityTracker getInstance() {
		if (instance == null) {
			instance = new ActivityTracker();
		}
		return instance;
	}

	public void add(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	public void finishAll() {
		for (WeakReference<Activity> ref : activities) {
			// Null when the activity has already been collected; such entries are skipped.
			Activity activity = ref.get();
			if (activity != null) {
				activity.finish();
			}
		}
		// Emptied afterwards, so a second call does nothing until new activities are added.
		activities.clear();
	}
}
