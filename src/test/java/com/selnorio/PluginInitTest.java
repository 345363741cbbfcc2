/*
 * Exercises BasePlatform's paths through each facade: a fresh download and load, the delayed load
 * of an existing plugin and the background update. It also covers the failures for an unreachable
 * server, a changed file, a mismatched sdk version and missing storage. Each test runs against the
 * test server and plugin folder set up by SdkTestCase, and reads the init outcome from the
 * returned InitResult.
 */
package com.selnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.GamePushAdsService;
import com.selnorio.plugin.GamePluginUpdateService;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GamePluginDownload;
import com.selnorio.single.sdk.GameAdPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Jobs 1, 5, 7 and 9: the plugin is fetched, checked, loaded and updated; and the init's error paths. */
public class PluginInitTest extends SdkTestCase {

    @Test
    public void platformInitDownloadsAndLoadsThePlugin() throws Exception {
        assertEquals("success", initPlatform("1001").result);
        // The loaded plugin's version is published in GamePlatformConstans.SDKVERSION.
        assertEquals("4.2.1", GamePlatformConstans.SDKVERSION);
        assertTrue(com.ppsgame.sdk.controller.OpenController.calls.contains("initPlatform 1001"));
        // A fresh download never starts the update service, so the first service started is the
        // push-ads one, carrying the game id.
        Intent pushAds = shadowOf(activity).getNextStartedService();
        assertEquals(GamePushAdsService.class.getName(), pushAds.getComponent().getClassName());
        assertEquals("1001", pushAds.getStringExtra("game_id"));
    }

    @Test
    public void singleSDKInitDownloadsAndLoadsThePlugin() throws Exception {
        assertEquals("success", initSingleSDK("1002").result);
        assertEquals("4.2.1", GamePlatformConstans.SDKVERSION);
        assertTrue(com.pps.single.sdk.controller.OpenController.calls.contains("initSDK 1002"));
    }

    @Test
    public void adSDKInitDownloadsThePluginThenLoadsItAfterThreeSeconds() throws Exception {
        assertEquals("success", initAdSDK("1003").result);
        assertEquals("4.2.1", GamePlatformConstans.SDKVERSION);
        assertTrue(com.pps.gamead.activity.GameAdApiImpl.calls.contains("initGameAdSDK 1003"));
        // After a fresh download, the ad facade starts no service at all.
        assertNull(shadowOf(activity).getNextStartedService());

        // The plugin now exists and is valid, so this second init takes the delayed-load path.
        InitResult again = new InitResult();
        GameAdPlatform.getInstance().initGameAdSDK(activity, "1003", again);
        // At 2900 ms there is no result yet; at 3000 ms the handler loads the plugin, reports
        // success and starts the update service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(again.result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("success", again.result);
        assertEquals(GamePluginUpdateService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void updateServiceDownloadsANewerPluginForTheNextStart() throws Exception {
        assertEquals("success", initPlatform("1001").result);
        // Cleared so that the lookups below see only the services from the second init.
        shadowOf(activity).clearStartedServices();
        GamePlatform.getInstance().initPlatform(activity, "1001", new InitResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Skips the push-ads service, which starts before the update service.
        shadowOf(activity).getNextStartedService(); // the push-ads service
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(GamePluginUpdateService.class.getName(), update.getComponent().getClassName());

        File newer = new File(PLUGINS, "PPSGameSDK-2.apk");
        // The server now offers version 2 with a matching sdk version; 2 must be above the
        // installed versionCode to count as newer.
        server.offerPlugin("PPSGameSDK", newer, 2, GameConfigs.VERSION);
        ServiceController<GamePluginUpdateService> service =
                Robolectric.buildService(GamePluginUpdateService.class, update).create().startCommand(0, 1);
        // Every branch of the service ends in stopSelf, so this signals completion.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        File plugin = new File(GameConfigs.getPluginApkPath());
        // The download replaced the file at the loader's path with the newer apk.
        assertEquals(GamePluginDownload.getFileMD5(newer), GamePluginDownload.getFileMD5(plugin));
        assertEquals(2, activity.getPackageManager().getPackageArchiveInfo(plugin.getPath(), 0).versionCode);
    }

    @Test
    public void unreachableServerFailsInit() throws Exception {
        // With the server down the version request throws, and the listener gets the check
        // failure.
        server.stop();
        assertEquals("checkPluginVersion fail", initPlatform("1001").result);
    }

    @Test
    public void pluginFileWhoseMd5NoLongerMatchesIsDownloadedAgain() throws Exception {
        assertEquals("success", initPlatform("1001").result);
        File plugin = new File(GameConfigs.getPluginApkPath());
        // Appending one byte changes the md5, so the next init finds the file invalid and
        // downloads it again.
        FileOutputStream out = new FileOutputStream(plugin, true);
        out.write(1);
        out.close();

        assertEquals("success", initPlatform("1001").result);
        // The refreshed file has the source apk's md5 again.
        assertEquals(GamePluginDownload.getFileMD5(new File(PLUGINS, "PPSGameSDK.apk")),
                GamePluginDownload.getFileMD5(plugin));
    }

    @Test
    public void wrongSdkVersionFailsInit() throws Exception {
        // Version 1 is above the 0 a first init sends, so the file downloads, but its sdk version
        // 4.1 then fails isPluginValid.
        server.offerPlugin("PPSGameSingleSDK", new File(PLUGINS, "PPSGameSingleSDK.apk"), 1, "4.1");
        assertEquals("plugin file error", initSingleSDK("1002").result);
        // The toast shows the generic init error, while the listener gets the specific reason.
        assertEquals(GameConfigs.getInitErrorString(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noStorageFailsInit() throws Exception {
        // Unmounted storage makes isAvaiableSpace false, so init fails without any network call,
        // and the space message is both toasted and reported.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(GameConfigs.getSpaceErrorString(), initAdSDK("1003").result);
        assertEquals(GameConfigs.getSpaceErrorString(), ShadowToast.getTextOfLatestToast());
    }
}
