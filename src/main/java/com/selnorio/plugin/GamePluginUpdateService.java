/*
 * Checks in the background for a newer plugin. It reads the versionCode of the apk at the plugin
 * path, asks the server for anything newer and downloads it under the plugin file name, so the
 * next start loads it. Every branch ends in stopSelf(startId), and START_NOT_STICKY keeps the
 * system from restarting the service after it is killed.
 */
package com.selnorio.plugin;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import java.io.File;

/**
 * 检查已加载插件是否有新版本，有则下载，下次启动时加载
 */
public class GamePluginUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(
				GameConfigs.getPluginApkPath(), 0);
		// A missing or unreadable apk sends version 0, so any plugin on the server counts as
		// newer.
		int version = packageInfo == null ? 0 : packageInfo.versionCode;
		GamePluginDownload.checkPluginVersion(this, GameConfigs.GAMEID,
				version, new GamePluginDownload.PPSPluginUpdateListener() {
					@Override
					public void onUpdate(String url) {
						GamePluginDownload.downloadPlugin(
								GameConfigs.PLUGIN_FILE_NAME, url,
								new GamePluginDownload.PPSPluginDownloadListener() {
									@Override
									public void onSuccess(File file) {
										GameLog.log_i("plugin updated");
										stopSelf(startId);
									}

									@Override
									public void onFail() {
										GameLog.log_i("download plugin fail");
										stopSelf(startId);
									}
								});
					}

					@Override
					public void onFail() {
						stopSelf(startId);
					}
				});
		return START_NOT_STICKY;
	}
}
