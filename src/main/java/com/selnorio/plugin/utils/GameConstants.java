/*
 * Keys and limits for plugin storage: preference names, the folder under external storage, and the
 * free space required.
 */
package com.selnorio.plugin.utils;

public class GameConstants {
	public static final String PREFERENCES_NAME = "game_plugin_configs";
	// 每个插件一份，键名后接插件文件名
	public static final String KEY_PLUGIN_MD5 = "plugin_md5_";
	public static final String KEY_PLUGIN_SDK_VERSION = "plugin_sdk_version_";
	public static final String PLUGIN_FOLDER = "selnorio/plugins"; // SD卡上的插件目录
	public static final long PLUGIN_SPACE = 10 * 1024 * 1024; // 下载插件所需空间
}
