/*
 * Pairs a parsed plugin's package info with its class loader.
 */
package com.selnorio.plugin.internal;

import android.content.pm.PackageInfo;

import dalvik.system.DexClassLoader;

public class GamePluginPackage {
	public PackageInfo packageInfo;
	public DexClassLoader classLoader;
}
