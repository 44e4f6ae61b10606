/*
 * Looks up resource ids by name and type within the activity's own package, for layouts, views and
 * drawables; each getter gives 0 when no such resource exists.
 */
package com.solnonia.symevo.util;

import android.app.Activity;

/**
 * Finds the app's resources by name, in the app's own package.
 */
public class ResUtil {
	private Activity activity;
	
	public ResUtil(Activity activity) {
		this.activity = activity;
	}
	
	public int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}
	
	public int getId(String name) {
		return getIdentifier(name, "id");
	}
	
	public int getDrawableId(String name) {
		return getIdentifier(name, "drawable");
	}
	
	private int getIdentifier(String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}
}
