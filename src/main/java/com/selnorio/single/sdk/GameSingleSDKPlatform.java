/*
 * Exposes the single-player payment SDK by loading its controller from a plugin APK and forwarding
 * each call to it. initSDK records the settings in GameConfigs with type code 11, installs a relay
 * listener, and passes control to the inherited handleDownload, which calls the loadPlugin
 * override here. After loading, api holds the plugin controller; every method forwards to it or,
 * before that, shows a "not initialized" toast.
 */
package com.selnorio.single.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.selnorio.BasePlatform;
import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.internal.GamePluginPackage;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;

import dalvik.system.DexClassLoader;

import java.io.File;

public class GameSingleSDKPlatform extends BasePlatform implements GamePayApi {
	private static final String PLUGIN_PACKAGE_NAME = "com.pps.single.sdk";
	private static final String PLUGIN_CLASS_NAME = "com.pps.single.sdk.controller.OpenController";
	/**
	 * An instance field, unlike the static api in GameAdPlatform; getInstance keeps a single
	 * instance, so there is still one api.
	 */
	private GamePayApi api;
	private static SDKInitListener initListener;
	private static GameSingleSDKPlatform instance;

	private GameSingleSDKPlatform() {
		super();
	}

	public static GameSingleSDKPlatform getInstance() {
		if (instance == null) {
			instance = new GameSingleSDKPlatform();
		}
		return instance;
	}

	/**
	 * Relays GamePlatformInitListener results to initListener, reading the field at call time, so
	 * results go to the listener from the most recent initSDK call.
	 */
	private static GamePlatformInitListener platformInitListener = new GamePlatformInitListener() {

		@Override
		public void onSuccess() {
			initListener.onSuccess();
		}

		@Override
		public void onFail(String message) {
			initListener.onFail(message);
		}

	};

	/**
	 * Takes the same steps as GameAdPlatform.loadPlugin but casts to GamePayApi; it also passes
	 * the plugin a null listener and returns false on the three caught reflective exceptions.
	 */
	@Override
	protected boolean loadPlugin(Activity activity, String gameid,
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
			final Class<?> apiCls = loader.loadClass(PLUGIN_CLASS_NAME);
			api = (GamePayApi) apiCls.newInstance();
			api.initSDK(activity, gameid, null);
			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void initSDK(Activity activity, String gameid, SDKInitListener listener) {
		GameLog.log_i("SDK VERSION : " + GameConfigs.VERSION);
		GameConfigs.GAMEID = gameid;
		GameConfigs.PLUGIN_FILE_NAME = "PPSGameSingleSDK";
		GameConfigs.SINGLE = true;
		GameConfigs.SINGLE_TYPE = 11;
		// listener is inherited from BasePlatform; it and initListener are both set before
		// handleDownload starts.
		this.listener = platformInitListener;
		initListener = listener;
		handleDownload(activity, gameid);

	}

	public void payment(Activity activity, String chargepoint,
			SDKPayCallback callback) {
		// Channel defaults to 0 when the caller gives none.
		payment(activity, 0, chargepoint, callback);
	}

	@Override
	public void payment(Activity activity, int channel, String chargepoint,
			SDKPayCallback callback) {
		if (api != null) {
			api.payment(activity, channel, chargepoint, callback);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void payment(Activity activity, int channel, String chargepoint,
			PaymentType type, SDKPayCallback callback) {
		// The typed overload is the one the alipay, bankCard and webchat shortcuts reach.
		if (api != null) {
			api.payment(activity, channel, chargepoint, type, callback);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	public void alipay(Activity activity, int channel, String chargepoint,
			SDKPayCallback callback) {
		// Each shortcut fixes the PaymentType, and the channel and charge point pass through
		// unchanged.
		payment(activity, channel, chargepoint, PaymentType.ALIPAY, callback);
	}

	public void bankCard(Activity activity, int channel, String chargepoint,
			SDKPayCallback callback) {
		payment(activity, channel, chargepoint, PaymentType.BANKCARD, callback);
	}

	public void webchat(Activity activity, int channel, String chargepoint,
			SDKPayCallback callback) {
		payment(activity, channel, chargepoint, PaymentType.WEBCHAT, callback);
	}

	@Override
	public void dealMissOrder(Activity activity, SDKMissOrderCallback callback) {
		// Forwarded only after a successful load; before that, the callback is never invoked.
		if (api != null) {
			api.dealMissOrder(activity, callback);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void exitGame(Activity activity, SDKExitCallback callback) {
		// Before the plugin loads, exitGame shows the toast and never calls the exit callback.
		if (api != null) {
			api.exitGame(activity, callback);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showSliderBar(Activity activity) {
		if (api != null) {
			api.showSliderBar(activity);
		} else {
			Toast.makeText(activity, "未初始化成功", Toast.LENGTH_SHORT).show();
		}
	}

	public String getSDKVersion(Activity activity) {
		// Returns the loaded package's versionName only when api is set and the package is
		// registered; otherwise it returns "".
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

	@Override
	public void showVideo(Activity activity) {
		// The video and ad views are forwarded the same way and depend on the plugin having
		// loaded.
		if (api != null) {
			api.showVideo(activity);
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

}
