package com.talvetra.gamesdk.activity;

import android.content.Context;

import com.talvetra.gamesdk.log.MoMoLog;

/**
 * Looks up the SDK's resources by type and name in the app's own R class
 * (R.&lt;type&gt;.&lt;name&gt;), read by reflection because the SDK's code has no R of its own.
 */
public class MResource {

	private static final String R_CLASS = "com.pelrotia.game.cdkn.R";

	/**
	 * The id of R.type.name, or 0 when there is none. For "styleable" this is the index of an
	 * attribute (R.styleable.Name_attr).
	 */
	public static int getIdByName(Context context, String type, String name) {
		Object value = getField(context, type, name);
		return value instanceof Integer ? (Integer) value : 0;
	}

	/**
	 * The id array of R.type.name (R.styleable.Name), or null when there is none.
	 */
	public static int[] getIdsByName(Context context, String type, String name) {
		Object value = getField(context, type, name);
		return value instanceof int[] ? (int[]) value : null;
	}

	private static Object getField(Context context, String type, String name) {
		try {
			Class<?> clazz = Class.forName(R_CLASS + "$" + type, true, MResource.class.getClassLoader());
			return clazz.getField(name).get(null);
		} catch (Exception e) {
			MoMoLog.e("MResource: no resource " + type + "/" + name);
			return null;
		}
	}
}
