/*
 * Process-wide registry of loaded plugin apks, keyed by package name. loadApk parses the archive,
 * builds a DexClassLoader whose parent is GameConfigs.sPluginClassloader and records the result;
 * getPackage looks up an earlier load by package name.
 */
package com.selnorio.plugin.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.selnorio.plugin.utils.GameConfigs;

import dalvik.system.DexClassLoader;

import java.util.HashMap;
import java.util.Map;

public class GamePluginManager {
	private static GamePluginManager instance;
	private final Context context;
	private final Map<String, GamePluginPackage> packages = new HashMap<String, GamePluginPackage>();

	/**
	 * Keeps the application context, not the caller's, so the singleton holds no Activity.
	 */
	public static GamePluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new GamePluginManager(context.getApplicationContext());
		}
		return instance;
	}

	private GamePluginManager(Context context) {
		this.context = context;
	}

	/**
	 * 加载插件 apk
	 * 
	 * @return 插件包，apk 无法解析时为 null
	 */
	public GamePluginPackage loadApk(String apkPath) {
		PackageInfo packageInfo = context.getPackageManager()
				.getPackageArchiveInfo(apkPath, 0);
		if (packageInfo == null) {
			return null;
		}
		GamePluginPackage pluginPackage = new GamePluginPackage();
		pluginPackage.packageInfo = packageInfo;
		// Optimized dex goes to the app-private dex directory; no native library path is given.
		pluginPackage.classLoader = new DexClassLoader(apkPath, context
				.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), null,
				GameConfigs.sPluginClassloader);
		// Loading another apk with the same package name replaces the earlier entry.
		packages.put(packageInfo.packageName, pluginPackage);
		return pluginPackage;
	}

	public GamePluginPackage getPackage(String packageName) {
		return packages.get(packageName);
	}
}
