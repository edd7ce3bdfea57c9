/*
 * Tracks open activities in one static stack shared across the process, so every user of the
 * singleton sees the same list. Callers add and remove activities. The finish methods drop an
 * activity from the stack before finishing it, and AppExit finishes all of them and then kills the
 * process.
 */
package com.fenrevan.finaassistant.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 所有打开中的Activity，栈顶为最后加入的
	 */
	public Stack<Activity> getStack() {
		return activityStack;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		// Null and already-present activities are ignored, so each activity appears at most once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 从堆栈移除Activity（不结束它）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void finishActivity() {
		// On an empty stack this does nothing; lastElement would otherwise throw.
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// The isFinishing check avoids calling finish again on an activity that is already
			// closing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定类名的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Matches are collected first, because removing from the Stack while iterating it would
		// throw ConcurrentModificationException. Class equality matches the exact class only, not
		// subclasses.
		List<Activity> found = new ArrayList<Activity>();
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				found.add(activity);
			}
		}
		for (Activity activity : found) {
			finishActivity(activity);
		}
	}

	/**
	 * 指定类名的Activity是否在堆栈中
	 */
	public boolean isActivityExist(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// The list is copied and the stack cleared, so the stack is already empty while each
		// finish runs.
		List<Activity> all = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : all) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit() {
		finishAllActivity();
		// This runs only after every tracked activity has been asked to finish.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
