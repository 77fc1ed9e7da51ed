/*
 * Each getter passes a fixed resource type to one shared lookup, so callers name only the
 * resource.
 */
package com.tellano.utils;

import android.content.Context;

/**
 * Looks resources up by name in the context's package; 0 when there is none.
 */
public class ResourcesUtil {

	public static int getLayoutId(Context c, String name) {
		return getIdentifier(c, name, "layout");
	}

	public static int getId(Context c, String name) {
		return getIdentifier(c, name, "id");
	}

	public static int getDrawableId(Context c, String name) {
		return getIdentifier(c, name, "drawable");
	}

	public static int getDimenId(Context c, String name) {
		return getIdentifier(c, name, "dimen");
	}

	public static int getAnimId(Context c, String name) {
		return getIdentifier(c, name, "anim");
	}

	public static int getStyleId(Context c, String name) {
		return getIdentifier(c, name, "style");
	}

	private static int getIdentifier(Context c, String name, String type) {
		// The lookup searches the context's own package name, so a resource is only found when it
		// is packaged under that name. CheckBoxWrapper uses getDrawableId to find its box images
		// this way.
		return c.getResources().getIdentifier(name, type, c.getPackageName());
	}
}
