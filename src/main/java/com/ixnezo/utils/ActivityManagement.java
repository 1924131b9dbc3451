package com.ixnezo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The stack of live activities; BaseActivity adds itself in onCreate and removes itself in onDestroy. */
public class ActivityManagement {
	private static final ActivityManagement instance = new ActivityManagement();
	private final List<Activity> stack = new ArrayList<Activity>();

	public static ActivityManagement getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		stack.remove(activity);
		stack.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		stack.remove(activity);
	}

	/** The activity created last that is still alive and not finishing, or null. */
	public synchronized Activity currentActivity() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).isFinishing()) {
				return stack.get(i);
			}
		}
		return null;
	}

	/** The newest live activity of exactly that class, or null. */
	public synchronized Activity getActivityByClassName(Class<?> cls) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).getClass() == cls) {
				return stack.get(i);
			}
		}
		return null;
	}
}
