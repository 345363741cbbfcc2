/*
 * Gets the plugin apk onto external storage and hands it to the subclass's loadPlugin, reporting
 * the outcome through listener. handleDownload is the entry point. An existing file that passes
 * isPluginValid is loaded after a 3000 ms delay on handler, which then starts
 * GamePluginUpdateService. Otherwise the plugin is fetched through checkPluginVersion and
 * downloadPlugin behind a spinner that cannot be cancelled, checked again and loaded.
 * startPermissionsActivity leads into the same path once storage access is granted, and each path
 * ends in one listener call, skipped when listener is null.
 */
package com.selnorio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.sdk.platform.GamePlatformCheckPermissionListener;
import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.selnorio.plugin.GamePluginUpdateService;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import java.io.File;
import java.util.Locale;

/**
 * 插件的下载、校验与加载，由各平台的 loadPlugin 完成加载
 */
public abstract class BasePlatform {
	/**
	 * May be null; every outcome checks it before reporting.
	 */
	protected GamePlatformInitListener listener;

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created this object; msg.obj must be the Activity that started the load.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { // 延时加载已存在的插件
		@Override
		public void handleMessage(Message msg) {
			Activity activity = (Activity) msg.obj;
			// The path is worked out again here rather than carried in the message, so the file
			// loaded is whatever sits at the plugin path when the delay ends.
			File pluginFile = new File(GameConfigs.getPluginApkPath());
			// Uses GameConfigs.GAMEID, not the gameid passed to handleDownload.
			if (loadPlugin(activity, GameConfigs.GAMEID, pluginFile)) {
				// The update service starts only on this path, where a plugin already existed, so
				// any newer version is fetched for the next start; a fresh download never starts
				// it.
				activity.startService(new Intent(activity,
						GamePluginUpdateService.class));
				if (listener != null) {
					listener.onSuccess();
				}
			} else if (listener != null) {
				listener.onFail("plugin load  error");
			}
		}
	};

	protected abstract boolean loadPlugin(Activity activity, String gameid,
			File pluginFile);

	/**
	 * Three outcomes: a present file that is valid (or any present file when DEBUG is on) is
	 * loaded later; a missing or invalid file is downloaded if storage has room; otherwise init
	 * fails, with the space-error text both toasted and reported.
	 */
	protected void handleDownload(Activity activity, String gameid) {
		File pluginFile = new File(GameConfigs.getPluginApkPath());
		// exists() is checked first, so isPluginValid never hashes a missing file.
		if (pluginFile.exists()
				&& (GamePlatformConstans.DEBUG || isPluginValid(activity,
						pluginFile))) {
			Message msg = new Message();
			msg.obj = activity;
			handler.sendMessageDelayed(msg, 3000);
		} else if (GamePluginDownload.isAvaiableSpace()) {
			// An invalid existing file also lands here and is overwritten by the download.
			downloadPlugin(activity, gameid, pluginFile);
		} else {
			Toast.makeText(activity, GameConfigs.getSpaceErrorString(),
					Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.onFail(GameConfigs.getSpaceErrorString());
			}
		}
	}

	/**
	 * The listener is stored statically on PermissionCheckActivity before the activity starts, so
	 * it is in place when the screen answers. A grant leads back into handleDownload with
	 * GameConfigs.GAMEID.
	 */
	protected void startPermissionsActivity(final Activity activity) {
		PermissionCheckActivity
				.setPermissionListener(new GamePlatformCheckPermissionListener() {
					@Override
					public void onAllow() {
						handleDownload(activity, GameConfigs.GAMEID);
					}

					@Override
					public void onDeny() {
						Toast.makeText(activity,
								GameConfigs.getUnPermissionString(),
								Toast.LENGTH_SHORT).show();
						if (listener != null) {
							listener.onFail(GameConfigs.getUnPermissionString());
						}
					}
				});
		activity.startActivity(new Intent(activity,
				PermissionCheckActivity.class));
	}

	/**
	 * 插件文件的 md5 和 sdk 版本是否与服务器给出的一致
	 */
	private boolean isPluginValid(Activity activity, File pluginFile) {
		// Both sides are lowercased, so case differences in the stored hex do not matter. The
		// stored md5 and sdk version come from the last checkPluginVersion that reported a newer
		// plugin.
		String plugin_md5 = GamePluginDownload.getPluginMd5(activity)
				.toLowerCase(Locale.getDefault());
		String file_md5 = GamePluginDownload.getFileMD5(pluginFile)
				.toLowerCase(Locale.getDefault());
		// The sdk version the server reported must equal GameConfigs.VERSION exactly, not just
		// share a prefix.
		return TextUtils.equals(plugin_md5, file_md5)
				&& TextUtils.equals(GameConfigs.VERSION,
						GamePluginDownload.getPluginSdkVersion(activity));
	}

	private void downloadPlugin(final Activity activity, final String gameid,
			final File pluginFile) {
		// Cannot be cancelled, so the user stays on the spinner while the check and download run;
		// every callback below dismisses it.
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(GameConfigs.getLoadingString());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Version 0 is sent, so any plugin the server lists with a version above 0 counts as an
		// update, and its md5 and sdk version are stored before onUpdate.
		GamePluginDownload.checkPluginVersion(activity, gameid, 0,
				new GamePluginDownload.PPSPluginUpdateListener() {
					@Override
					public void onUpdate(String url) {
						GamePluginDownload.downloadPlugin(
								GameConfigs.PLUGIN_FILE_NAME, url,
								new GamePluginDownload.PPSPluginDownloadListener() {
									@Override
									public void onSuccess(File file) {
										dialog.dismiss();
										// The new file is checked against the md5 and sdk version
										// just stored; a mismatch fails init without loading.
										if (!isPluginValid(activity, file)) {
											fail(activity, "plugin file error");
										} else if (loadPlugin(activity, gameid, file)) {
											if (listener != null) {
												listener.onSuccess();
											}
										} else {
											fail(activity, "plugin load  error");
										}
									}

									@Override
									public void onFail() {
										GameLog.log_i("downloadPlugin fail");
										dialog.dismiss();
										if (listener != null) {
											listener.onFail("download plugin fail");
										}
									}
								});
					}

					@Override
					public void onFail() {
						GameLog.log_i("checkPluginVersion fail");
						dialog.dismiss();
						if (listener != null) {
							listener.onFail("checkPluginVersion fail");
						}
					}
				});
	}

	/**
	 * The toast always shows the generic init error, while the listener gets the specific message.
	 */
	private void fail(Activity activity, String message) {
		Toast.makeText(activity, GameConfigs.getInitErrorString(),
				Toast.LENGTH_SHORT).show();
		if (listener != null) {
			listener.onFail(message);
		}
	}
}
