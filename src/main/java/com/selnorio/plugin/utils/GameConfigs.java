/*
 * Holds the process-wide plugin settings that the SDK entry points write during init and that the
 * download and load code reads: game id, plugin file base name, and whether the single-player
 * update endpoint is used, with which type code. The update URL and the local APK path are built
 * from these fields, so init must set them before either is requested. Per-name modified times are
 * stored in a multi-process preferences file. UI messages come out in Traditional or Simplified
 * Chinese depending on the platform's default country.
 */
package com.selnorio.plugin.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iqiyi.sdk.platform.GamePlatformConstans;

public class GameConfigs {
	public static final String VERSION = "4.2";// 版本
	public static String GAMEID = ""; // 手游平台接入方的gameid
	public static String PLUGIN_FILE_NAME = "";// 插件文件名
	/**
	 * SINGLE picks the getSinglePlugin endpoint in getUpdateUrl, and SINGLE_TYPE is appended only
	 * then; the ad entry point sets 12 and the payment entry point sets 11.
	 */
	public static boolean SINGLE = false; // 是单机SDK 还是 手游平台SDK ----
											// 默认是手游平台SDK
	public static int SINGLE_TYPE = 0;
	public static final boolean LOG = false;
	public static String UPDATE_HOST = "https://mobile.game.example"; // 插件更新服务器
	public static String ADS_HOST = "http://ads.example"; // 推送广告服务器

	/**
	 * Taken from GameConstants' class, not GameConfigs', when this class is initialized.
	 */
	public static ClassLoader sPluginClassloader = GameConstants.class
			.getClassLoader();

	@TargetApi(11)
	public static void setSoLastModifiedTime(Context cxt, String soName,
			long time) {
		// MODE_MULTI_PROCESS lets other processes of the app read the value, and apply() writes it
		// asynchronously.
		SharedPreferences pref = cxt.getSharedPreferences(
				"dynamic_load_configs", Context.MODE_MULTI_PROCESS);
		pref.edit().putLong(soName, time).apply();
	}

	@TargetApi(11)
	public static long getSoLastModifiedTime(Context cxt, String soName) {
		SharedPreferences pref = cxt.getSharedPreferences(
				"dynamic_load_configs", Context.MODE_MULTI_PROCESS);
		// A name that was never stored yields 0.
		return pref.getLong(soName, 0L);
	}

	public static String getInitErrorString() {
		// Traditional text is returned only for Taiwan; every other country, or none, falls
		// through to Simplified.
		if (GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan) {
			return "初始化失敗";
		}
		return "初始化失败";
	}

	public static String getLoadingString() {
		if (GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan) {
			return "正在加載資源";
		}
		return "正在加载资源";
	}

	public static String getSpaceErrorString() {
		if (GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan) {
			return "SD卡存儲空間不足";
		}
		return "SD卡存储空间不足";
	}
	public static String getUnPermissionString(){
		if (GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan) {
			return "取消了授權";
		}
		return "取消了授权";
	}

	/**
	 * Values are appended as given. With SINGLE true, type 12, gameid "7", sdk "4.2" and plugin
	 * "3", the result is UPDATE_HOST +
	 * "/api_sidebar_sdk/getSinglePlugin?game_id=7&sdk_version=4.2&version=3&sdk_type=12".
	 */
	public static String getUpdateUrl(String gameid, String sdk_version,
			String plugin_version) {
		if (SINGLE) {
			return UPDATE_HOST + "/api_sidebar_sdk/getSinglePlugin?game_id="
					+ gameid
					+ "&sdk_version="
					+ sdk_version
					+ "&version="
					+ plugin_version + "&sdk_type=" + SINGLE_TYPE;
		} else {
			return UPDATE_HOST + "/api_sidebar_sdk/getPlugin?game_id="
					+ gameid
					+ "&sdk_version="
					+ sdk_version
					+ "&version="
					+ plugin_version;
		}
	}

	public static String getPluginApkPath() {
		String SDCARD = GamePluginDownload.getPluginPath();
		return SDCARD + "/" + GameConfigs.PLUGIN_FILE_NAME + ".apk";
	}

	public static String getSdkVersion() {
		// SDKVERSION is replaced by the loaded plugin's versionName in loadPlugin; until then it
		// may be empty, and VERSION is reported instead.
		if (TextUtils.isEmpty(GamePlatformConstans.SDKVERSION)) {
			return VERSION;
		} else {
			return GamePlatformConstans.SDKVERSION;
		}
	}

}
