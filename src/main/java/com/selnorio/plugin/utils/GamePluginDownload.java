/*
 * Network and file helpers for the plugin. checkPluginVersion asks the update server whether a
 * newer plugin exists and stores its md5 and sdk version in shared preferences. downloadPlugin
 * then fetches the apk into the plugin folder, and getPluginMd5, getPluginSdkVersion and
 * getFileMD5 let BasePlatform compare a file against the stored values. Both network calls run on
 * their own thread and post their result to the main looper, so callbacks may touch the UI. A
 * check must come before the download, or validation has no stored values to compare.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GamePluginDownload {

	public interface PPSPluginUpdateListener {
		void onUpdate(String url);

		void onFail();
	}

	public interface PPSPluginDownloadListener {
		void onSuccess(File file);

		void onFail();
	}

	public static String getPluginPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + GameConstants.PLUGIN_FOLDER;
	}

	/**
	 * Requires mounted external storage and at least PLUGIN_SPACE free bytes; for example, 2560
	 * free blocks of 4096 bytes give 10485760, exactly enough.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAvaiableSpace() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The long cast keeps the product from overflowing int on large volumes.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize() >= GameConstants.PLUGIN_SPACE;
	}

	/**
	 * 检查服务器上是否有比 version 新的插件，有则记下其 md5 和 sdk 版本
	 */
	public static void checkPluginVersion(final Context context,
			String gameid, final int version,
			final PPSPluginUpdateListener listener) {
		// The request carries the game id, the host SDK version and the installed plugin version
		// as text.
		final String url = GameConfigs.getUpdateUrl(gameid,
				GameConfigs.getSdkVersion(), String.valueOf(version));
		new Thread() {
			@Override
			public void run() {
				String pluginUrl = null;
				try {
					JSONObject result = new JSONObject(new String(get(url),
							"UTF-8"));
					// The reply must have status 1 and a data object holding version, md5,
					// sdk_version and url; any other status is only logged and reported as a
					// failure.
					if (result.getInt("status") == 1) {
						JSONObject data = result.getJSONObject("data");
						// An equal or older version leaves pluginUrl null, so the caller gets
						// onFail. The md5 and sdk version are committed before the url is
						// returned, so they are in place when the downloaded file is checked.
						if (data.getInt("version") > version) {
							getPreferences(context)
									.edit()
									.putString(key(GameConstants.KEY_PLUGIN_MD5),
											data.getString("md5"))
									.putString(key(GameConstants.KEY_PLUGIN_SDK_VERSION),
											data.getString("sdk_version"))
									.commit();
							pluginUrl = data.getString("url");
						}
					} else {
						GameLog.log_d(result.optString("msg"));
					}
				} catch (IOException e) {
					GameLog.log_e("checkPluginVersion : " + e);
				} catch (JSONException e) {
					GameLog.log_e("checkPluginVersion : " + e);
				}
				// Network, status and parse failures all arrive here with a null url and become
				// one onFail.
				final String found = pluginUrl;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (found != null) {
							listener.onUpdate(found);
						} else {
							listener.onFail();
						}
					}
				});
			}
		}.start();
	}

	public static String getPluginMd5(Context context) {
		return getPreferences(context).getString(
				key(GameConstants.KEY_PLUGIN_MD5), "");
	}

	public static String getPluginSdkVersion(Context context) {
		return getPreferences(context).getString(
				key(GameConstants.KEY_PLUGIN_SDK_VERSION), "");
	}

	/**
	 * Streams the file through MD5 in 8192-byte chunks and writes each digest byte as two
	 * lowercase hex digits, 32 characters in all; a byte of -1 becomes ff. Any read error returns
	 * an empty string.
	 */
	public static String getFileMD5(File file) {
		StringBuilder hex = new StringBuilder();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
		return hex.toString();
	}

	/**
	 * 下载插件到 getPluginPath()/fileName.apk
	 */
	public static void downloadPlugin(String fileName, final String url,
			final PPSPluginDownloadListener listener) {
		final File file = new File(getPluginPath(), fileName + ".apk");
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				try {
					// The whole body is read into memory before the file is opened, so a failed
					// request leaves an existing file as it was.
					byte[] data = get(url);
					// Creates the plugin folder on first use.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
					success = true;
				} catch (IOException e) {
					GameLog.log_e("downloadPlugin : " + e);
				}
				final boolean downloaded = success;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (downloaded) {
							listener.onSuccess(file);
						} else {
							listener.onFail();
						}
					}
				});
			}
		}.start();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(GameConstants.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Ties each stored value to the plugin file name: with file name X the md5 key is
	 * plugin_md5_X, so plugins with different file names keep separate values.
	 */
	private static String key(String name) {
		return name + GameConfigs.PLUGIN_FILE_NAME;
	}

	private static void runOnMainThread(Runnable runnable) {
		// Creates a new main-looper Handler per call; the runnable runs after whatever is already
		// queued.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			// Any status other than 200 becomes an IOException, so callers handle it like a
			// network failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Disconnects even when reading throws.
			connection.disconnect();
		}
	}
}
