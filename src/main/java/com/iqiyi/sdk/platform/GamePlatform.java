/*
 * Acts as a single entry point that forwards game calls to an implementation loaded at runtime
 * from a plugin APK. initPlatform records the game id and listener and checks the storage
 * permission on Android 6.0 and later. It then reaches handleDownload, which starts the push ads
 * service and defers to the base class. loadPlugin loads the APK, records its version and
 * instantiates the controller class through the plugin's own class loader into the static api.
 * Until that succeeds, every forwarding method returns INITSDKERROR, false or does nothing, so
 * game calls must come after the plugin has loaded.
 */
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selnorio.BasePlatform;
import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.internal.GamePluginPackage;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;

import dalvik.system.DexClassLoader;

import java.io.File;

public class GamePlatform extends BasePlatform {

    /**
     * The package lookup after loadApk uses this name, so it must equal the package declared
     * inside the plugin APK or loadPlugin returns false.
     */
    private static final String PLUGIN_PACKAGE_NAME = "com.ppsgame.sdk";
    private static final String PLUGIN_CLASS_NAME = PLUGIN_PACKAGE_NAME + ".controller.OpenController";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GamePlatform ppsPlatform;
    /**
     * Stays null until loadPlugin instantiates the controller; every forwarding method checks it
     * before calling through.
     */
    private static GamePlatformSDKApi api;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GamePlatform getInstance() {
        if (null == ppsPlatform)
            ppsPlatform = new GamePlatform();
        return ppsPlatform;
    }

    /**
     * Private so that instances only come from getInstance; the default country is set once, when
     * the first instance is built.
     */
    private GamePlatform() {
        GamePlatformConstans.defaultCountry = GamePlatformConstans.Country.China;
    }

    @Override
    protected void handleDownload(Activity activity, String gameid) {
        // The extra key "game_id" must match what GamePushAdsService reads in onStartCommand; the
        // service is started before the base download handling runs.
        Intent pushAdsIntent = new Intent(activity, GamePushAdsService.class);
        pushAdsIntent.putExtra("game_id", gameid);
        activity.startService(pushAdsIntent);
        super.handleDownload(activity, gameid);
    }

    @Override
    protected boolean loadPlugin(Activity activity, String gameid, File pluginFile) {
        // After the APK is registered, the manager is queried by package name; a null package
        // means the APK did not declare PLUGIN_PACKAGE_NAME.
        GamePluginManager.getInstance(activity).loadApk(pluginFile.getAbsolutePath());
        try {
            GamePluginPackage pluginPackage = GamePluginManager.getInstance(activity).getPackage(PLUGIN_PACKAGE_NAME);
            if (pluginPackage == null) {
                return false;
            }
            // Records the plugin's own version name, which is separate from the host version
            // returned by getSDKVersion.
            GamePlatformConstans.SDKVERSION = pluginPackage.packageInfo.versionName;
            DexClassLoader classLoader = pluginPackage.classLoader;

            // The class is resolved through the plugin's class loader, not the host's; newInstance
            // needs a no-argument constructor, and the cast works only if the class implements
            // GamePlatformSDKApi.
            Class<?> clazz = classLoader.loadClass(PLUGIN_CLASS_NAME);
            api = (GamePlatformSDKApi) clazz.newInstance();
            // The plugin is initialised with a null listener, so the listener stored by
            // initPlatform is not handed to the plugin here.
            api.initPlatform(activity, gameid, null);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when any of the three reflective steps fails; the exception is printed and api
        // is not reassigned.
        return false;
    }

    /**
     * Returns SUCCESSCODE on every branch, so the result only says the start-up flow began, not
     * that the plugin is ready.
     */
    public int initPlatform(final Activity activity, String gameid, GamePlatformInitListener gamePlatformInitListener) {

        GameLog.log_i("SDK VERSION : " + GameConfigs.VERSION);

        // Stored in the inherited listener field before any download or permission step can run.
        listener = gamePlatformInitListener;
        GameConfigs.GAMEID = gameid;
        GameConfigs.PLUGIN_FILE_NAME = "PPSGameSDK";

        /*
         * android 版本是 6.0 以上
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from Android 6.0; below that, storage access is
            // granted at install, so the download starts directly.
            boolean hasPermission = PermissionCheckActivity.checkPermission(activity);
            if (hasPermission)
                handleDownload(activity, gameid);
            else
                startPermissionsActivity(activity);
        } else
            handleDownload(activity, gameid);
        return GameSDKResultCode.SUCCESSCODE;
    }

    /**
     * Like the other forwarding methods, it passes the caller's serverId through unchanged and
     * returns INITSDKERROR when no plugin is loaded.
     */
    public int createRole(Context context, String serverId) {
        if (null != api) {
            return api.createRole(context, serverId);
        } else {
            return GameSDKResultCode.INITSDKERROR;
        }
    }

    public int enterGame(Context context, String serverId) {
        if (null != api) {
            return api.enterGame(context, serverId);
        } else {
            return GameSDKResultCode.INITSDKERROR;
        }
    }

    /**
     * Returns the host-side GameConfigs.VERSION, not the plugin version that loadPlugin stores in
     * SDKVERSION.
     */
    public String getSDKVersion() {
        return GameConfigs.VERSION;
    }

    public int iqiyiUserLogin(Activity activity, GamePlatformListener gamePlatformListener) {
        if (null != api) {
            return api.ppsLogin(activity, gamePlatformListener);
        } else {
            return GameSDKResultCode.INITSDKERROR;
        }
    }

    public int iqiyiUserLogout(Activity activity, GamePlatformListener gamePlatformListener) {
        if (null != api) {
            return api.ppsLogout(activity, gamePlatformListener);
        } else {
            return GameSDKResultCode.INITSDKERROR;
        }
    }

    public int iqiyiAccountCenter(Activity activity, GamePlatformListener gamePlatformListener) {
        if (null != api) {
            return api.ppsAccountCenter(activity, gamePlatformListener);
        } else {
            return GameSDKResultCode.INITSDKERROR;
        }
    }

    public int iqiyiPayment(Activity activity, String roleName, String serverId, String passback, GamePlatformListener gamePlatformListener) {
        if (null != api) {
            return api.ppsPayment(activity, roleName, serverId, passback, gamePlatformListener);
        } else {
            return GameSDKResultCode.INITSDKERROR;
        }
    }

    /**
     * Same as the overload above, but also passes an explicit money amount to the plugin.
     */
    public int iqiyiPayment(Activity activity, int money, String roleName, String serverId, String passback, GamePlatformListener gamePlatformListener) {
        if (null != api) {
            return api.ppsPayment(activity, money, roleName, serverId, passback, gamePlatformListener);
        } else {
            return GameSDKResultCode.INITSDKERROR;
        }
    }

    public int iqiyiChangeAccount(Activity activity, GamePlatformListener gamePlatformListener) {
        if (null != api) {
            return api.ppsChangeAccount(activity, gamePlatformListener);
        } else {
            return GameSDKResultCode.INITSDKERROR;
        }
    }

    /**
     * Reports not logged in while no plugin is loaded, rather than an error code.
     */
    public boolean isLogin() {
        if (null != api) {
            return api.isLogin();
        } else {
            return false;
        }
    }

    /**
     * Does nothing at all when the plugin is not loaded.
     */
    public void initSliderBar(Activity activity) {
        if (null != api) {
            api.initSliderBar(activity);
        }
    }

}
