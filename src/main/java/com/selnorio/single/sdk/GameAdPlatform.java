/*
 * Exposes the single-player ad SDK by loading the real implementation from a plugin APK and
 * forwarding every call to it. initGameAdSDK records the settings in GameConfigs. If the APK
 * exists and matches the expected MD5 and SDK version, it is loaded 3 seconds later through the
 * handler; otherwise a fresh copy is downloaded behind a spinner and then loaded. Loading creates
 * the plugin class from its DexClassLoader and stores it in the static api. Each ad method
 * forwards only once api is set and otherwise shows a "not initialized" toast. The outcome goes to
 * the static listener.
 */
package com.selnorio.single.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.selnorio.plugin.GamePluginUpdateService;
import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.internal.GamePluginPackage;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginDownload;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.Locale;

public class GameAdPlatform implements GameAdApi {
	/**
	 * Used only to find the loaded package when reporting its version.
	 */
	private static final String PLUGIN_PACKAGE_NAME = "com.pps.gamead";
	private static final String PLUGIN_CLASS_NAME = "com.pps.gamead.activity.GameAdApiImpl";
	/**
	 * Static and null until loadPlugin succeeds; every forwarding method tests it.
	 */
	private static GameAdApi api;
	/**
	 * Replaced by each initGameAdSDK call and may be null, so every use is guarded.
	 */
	private static SDKInitListener listener;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() { // 延时加载已存在的插件
		@Override
		public void handleMessage(Message msg) {
			// initGameAdSDK puts the calling Activity in msg.obj.
			Activity activity = (Activity) msg.obj;
			File pluginFile = new File(GamePluginDownload.getPluginPath() + "/"
					+ GameConfigs.PLUGIN_FILE_NAME + ".apk");
			// GamePluginUpdateService is started only on this delayed path, after an existing file
			// loads; it is not started after a fresh download.
			if (loadPlugin(activity, GameConfigs.GAMEID, pluginFile)) {
				Intent inservice = new Intent(activity,
						GamePluginUpdateService.class);
				activity.startService(inservice);
				if (listener != null) {
					listener.onSuccess();
				}
			} else if (listener != null) {
				listener.onFail("plugin load  error");
			}
		}
	};

	@TargetApi(14)
	private boolean loadPlugin(Activity activity, String gameid,
			File pluginFile) {
		try {
			GamePluginPackage pkg = GamePluginManager.getInstance(activity)
					.loadApk(pluginFile.getAbsolutePath());
			if (pkg == null) {
				return false;
			}

			// Overwrites the global version, so GameConfigs.getSdkVersion then reports the
			// plugin's versionName.
			GamePlatformConstans.SDKVERSION = pkg.packageInfo.versionName;

			DexClassLoader loader = pkg.classLoader;
			// Only the three reflective exceptions below are caught; a ClassCastException, if the
			// class does not implement GameAdApi, propagates to the caller.
			final Class<?> apiCls = loader.loadClass(PLUGIN_CLASS_NAME);
			api = (GameAdApi) apiCls.newInstance();
			// The plugin is given a null listener, so success and failure are reported by this
			// class, not by the plugin.
			api.initGameAdSDK(activity, gameid, null);
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Each caught failure prints its stack trace and ends here with false.
		return false;
	}

	/**
	 * 下载插件
	 * 
	 * @param activity
	 * @param gameid
	 * @param pluginFile
	 *            插件本地地址file
	 */
	private void downloadPlugin(final Activity activity, final String gameid,
			File pluginFile) {
		// The plugin directory must exist before the download writes the file.
		if (!pluginFile.getParentFile().exists()) {
			pluginFile.getParentFile().mkdirs();
		}
		// 初始化加载对话框
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(GameConfigs.getLoadingString());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		// The spinner cannot be cancelled or touched away; only the download callbacks below
		// dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// 检查插件版本是否最新
		GamePluginDownload.checkPluginVersion(activity, gameid, 0,
				new GamePluginDownload.PPSPluginUpdateListener() {
					@Override
					public void onUpdate(String url) {
						// The server's check supplies the URL, and the file is saved under
						// PLUGIN_FILE_NAME.
						GamePluginDownload.downloadPlugin(
								GameConfigs.PLUGIN_FILE_NAME, url,
								new GamePluginDownload.PPSPluginDownloadListener() {
									@Override
									public void onSuccess(File file) {
										GameLog.log_i("downloadPlugin success");
										// The dialog is dismissed before verification, so every
										// outcome below leaves no spinner.
										dialog.dismiss();
										String plugin_md5 = GamePluginDownload
												.getPluginMd5(activity);
										// Both hashes are lowercased, so hex case does not matter:
										// "AB12" from the server equals "ab12" from the file.
										plugin_md5 = plugin_md5.toLowerCase(Locale.getDefault());
										String file_md5 = GamePluginDownload
												.getFileMD5(file);
										file_md5 = file_md5.toLowerCase(Locale.getDefault());
										String plugin_sdk_version = GamePluginDownload
												.getPluginSdkVersion(activity);
										// The file must match the server MD5, and the plugin's
										// reported SDK version must equal VERSION exactly; either
										// mismatch is reported as a file error.
										if (TextUtils.equals(plugin_md5,
												file_md5)
												&& TextUtils.equals(
														GameConfigs.VERSION,
														plugin_sdk_version)) {
											// The downloaded file passed to the callback is
											// loaded; the pluginFile argument was used only for
											// its parent directory.
											if (loadPlugin(activity, gameid,
													file)) {
												if (listener != null) {
													listener.onSuccess();
												}
											} else {
												Toast.makeText(
														activity,
														GameConfigs
																.getInitErrorString(),
														Toast.LENGTH_SHORT)
														.show();
												if (listener != null) {
													listener.onFail("plugin load  error");
												}
											}
										} else {
											Toast.makeText(
													activity,
													GameConfigs
															.getInitErrorString(),
													Toast.LENGTH_SHORT).show();
											if (listener != null) {
												listener.onFail("plugin file error");
											}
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
						// When the version check fails, the dialog is also closed and the failure
						// is reported.
						GameLog.log_i("checkPluginVersion fail");
						dialog.dismiss();
						if (listener != null) {
							listener.onFail("checkPluginVersion fail");
						}
					}
				});
	}

	private static GameAdPlatform instance;

	/**
	 * Lazily created on first call with no synchronization, so the first call decides which thread
	 * the handler uses.
	 */
	public static GameAdPlatform getInstance() {
		if (instance == null) {
			instance = new GameAdPlatform();
		}
		return instance;
	}

	private GameAdPlatform() {
		super();
	}

	@Override
	public void initGameAdSDK(Activity activity, String gameId,
			SDKInitListener listener) {
		GameLog.log_i("SDK VERSION : " + GameConfigs.VERSION);
		// These fields must be set before the path below is built, because it reads
		// PLUGIN_FILE_NAME, and the update URL later reads SINGLE and SINGLE_TYPE.
		GameConfigs.GAMEID = gameId;
		GameConfigs.PLUGIN_FILE_NAME = "PPSGameSingleAdSDK";
		GameConfigs.SINGLE = true;
		GameConfigs.SINGLE_TYPE = 12;
		GameAdPlatform.listener = listener;
		File pluginFile = new File(GamePluginDownload.getPluginPath() + "/"
				+ GameConfigs.PLUGIN_FILE_NAME + ".apk");
		// An existing file is loaded after a delay when it verifies, or always in debug mode; a
		// mismatched or missing file is downloaded if there is room.
		if (pluginFile.exists()) {
			if (GamePlatformConstans.DEBUG == false) {// 非debug模式
				String plugin_md5 = GamePluginDownload
						.getPluginMd5(activity);
				plugin_md5 = plugin_md5.toLowerCase(Locale.getDefault());
				String file_md5 = GamePluginDownload
						.getFileMD5(pluginFile);
				file_md5 = file_md5.toLowerCase(Locale.getDefault());
				String plugin_sdk_version = GamePluginDownload
						.getPluginSdkVersion(activity);
				if (TextUtils.equals(plugin_md5,
						file_md5)
						&& TextUtils.equals(
								GameConfigs.VERSION,
								plugin_sdk_version)) {
					Message msg = new Message();
					msg.obj = activity;
					// The method returns at once, and the result arrives about 3000 ms later
					// through the listener.
					handler.sendMessageDelayed(msg, 3000);
				} else {
					// Without enough space nothing is downloaded; the localized space message is
					// shown and also passed to onFail.
					if (GamePluginDownload.isAvaiableSpace()) {
						downloadPlugin(activity, GameConfigs.GAMEID, pluginFile);
					} else {
						Toast.makeText(activity,
								GameConfigs.getSpaceErrorString(),
								Toast.LENGTH_SHORT).show();
						if (listener != null) {
							listener.onFail(GameConfigs.getSpaceErrorString());
						}
						return;
					}
				}
			} else {// debug模式
				// Debug mode loads the existing file with no MD5 or version check.
				Message msg = new Message();
				msg.obj = activity;
				handler.sendMessageDelayed(msg, 3000);
			}
		} else {
			if (GamePluginDownload.isAvaiableSpace()) {
				downloadPlugin(activity, GameConfigs.GAMEID, pluginFile);
			} else {
				Toast.makeText(activity, GameConfigs.getSpaceErrorString(),
						Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.onFail(GameConfigs.getSpaceErrorString());
				}
				return;
			}
		}

	}

	@Override
	public void getVideoAdList(Activity activity, VideoAdCallback callback) {
		// Without a loaded plugin the call is dropped, and the caller is told only through the
		// toast.
		if (api != null) {
			api.getVideoAdList(activity, callback);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showVideoAdView(Activity activity, String abKey) {
		if (api != null) {
			api.showVideoAdView(activity, abKey);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showPopUpAdView(Activity activity) {
		if (api != null) {
			api.showPopUpAdView(activity);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showBannerAdView(Activity activity) {
		if (api != null) {
			api.showBannerAdView(activity);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showRecommondAdView(Activity activity) {
		if (api != null) {
			api.showRecommondAdView(activity);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	public String getSDKVersion(Activity activity) {
		// Returns "" if the plugin package is not registered, or if api is unset, in which case a
		// toast is also shown.
		if (api != null) {
			GamePluginPackage pkg = GamePluginManager.getInstance(activity)
					.getPackage(PLUGIN_PACKAGE_NAME);
			if (pkg != null) {
				return pkg.packageInfo.versionName;
			}
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
		return "";
	}

}
