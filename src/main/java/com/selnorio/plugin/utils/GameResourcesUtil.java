/*
 * Resolves resource ids at runtime from a type string and a name through Resources.getIdentifier,
 * so code can reach resources without compiled R constants. Each public getter fixes the type and
 * delegates to one private lookup, which logs an error when the name is not found.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.res.Resources;

public final class GameResourcesUtil {
	public static final String DRAWABLE = "drawable";
	public static final String LAYOUT = "layout";
	public static final String ID = "id";
	public static final String COLOR = "color";
	public static final String DIMEN = "dimen";
	public static final String STRING = "string";
	public static final String STYLE = "style";
	public static final String ANIM = "anim";

	/**
	 * 通过资源名查找该资源的id
	 * 
	 * @param context
	 * @param resourcesName
	 *            为资源名
	 * @return Id
	 */
	private static int getResourcesIdByName(final Context context,
			final String namePrefix, final String resourcesName) {
		Resources r = context.getResources();
		// The lookup uses the package the context reports, so a context from a different package
		// resolves against that package's resources.
		int id = r.getIdentifier(resourcesName, namePrefix,
				context.getPackageName());
		// getIdentifier returns 0 for an unknown name; the 0 is still returned after logging, so
		// callers must treat 0 as "not found".
		if (id == 0) {
			GameLog.log_e("sdk : " + resourcesName + "资源文件读取不到！");
		}
		return id;
	}

	/**
	 * 获取ANIM id
	 * 
	 * @param context
	 * @param resourcesName
	 * @return id
	 */
	public static int getAnimId(final Context context,
			final String resourcesName) {
		return getResourcesIdByName(context, ANIM, resourcesName);
	}

	public static int getDrawableId(final Context context,
			final String resourcesName) {
		return getResourcesIdByName(context, DRAWABLE, resourcesName);
	}

	public static int getLayoutId(final Context context,
			final String resourcesName) {
		return getResourcesIdByName(context, LAYOUT, resourcesName);
	}

	/**
	 * The "id" type yields view ids, such as those passed to findViewById.
	 */
	public static int getViewID(final Context context, final String resourcesName) {
		return getResourcesIdByName(context, ID, resourcesName);
	}

	public static int getColorId(final Context context,
			final String resourcesName) {
		return getResourcesIdByName(context, COLOR, resourcesName);
	}

	public static int getDimenId(final Context context,
			final String resourcesName) {
		return getResourcesIdByName(context, DIMEN, resourcesName);
	}

	public static int getStringId(final Context context,
			final String resourcesName) {
		return getResourcesIdByName(context, STRING, resourcesName);
	}

	public static String getStringFormResouse(final Context context,
			final String resourcesName) {
		// For an unknown name the id is 0, and getString then throws Resources.NotFoundException
		// rather than returning null.
		return context.getResources().getString(
				getResourcesIdByName(context, STRING, resourcesName));
	}

	public static int getStyleId(final Context context,
			final String resourcesName) {
		// Style ids resolve the same way, using the "style" type.
		return getResourcesIdByName(context, STYLE, resourcesName);
	}
}
