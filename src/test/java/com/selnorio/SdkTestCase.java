/*
 * Gives each Robolectric SDK test a fresh start and a small device to run on. Before each test it
 * uses reflection to null the SDK's static singletons, resets the static config fields and empties
 * the call lists of the three OpenController and GameAdApiImpl classes. It then starts a local
 * GameServer offering the three plugin APKs, points the update and ad hosts at it, and builds a
 * device with mounted, roomy external storage, storage write permission and a started Activity.
 * Tests call initPlatform, initSingleSDK or initAdSDK, which pump the main looper through waitFor
 * until the listener answers. After each test the server is stopped.
 */
package com.selnorio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.single.sdk.GameAdPlatform;
import com.selnorio.single.sdk.GameSingleSDKPlatform;
import com.selnorio.single.sdk.SDKInitListener;
import com.selnorio.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device and the game's servers around the SDK: the stand-in server offering the stand-in
 * plugins, mounted storage with room, the storage permission granted, and a plain game Activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * This is a relative path, so it resolves against the process's working directory. GameServer
     * reads these APK files when a plugin is requested, both to hash them and to serve them.
     */
    protected static final File PLUGINS = new File("target/plugins");

    /**
     * A new server is made for every test and stopped in stopServer.
     */
    protected GameServer server;
    protected Activity activity;

    /** What an init listener was told: "success" or the failure message. */
    protected static class InitResult implements GamePlatformInitListener, SDKInitListener {
        /**
         * This stays null until a listener method runs, and waitFor treats null as "not answered
         * yet". So an onFail(null) call can never be told apart from silence and ends in a
         * timeout. The field is volatile because the write may come from a thread other than the
         * one polling it.
         */
        public volatile String result;

        @Override
        public void onSuccess() {
            result = "success";
        }

        @Override
        public void onFail(String message) {
            result = message;
        }
    }

    @Before
    public void setUpDeviceAndServer() throws Exception {
        // one process runs every test: start each from a game that has not initialised yet
        clear(GamePlatform.class, "ppsPlatform");
        clear(GamePlatform.class, "api");
        clear(GameSingleSDKPlatform.class, "instance");
        clear(GameAdPlatform.class, "instance");
        clear(GameAdPlatform.class, "api");
        clear(GamePluginManager.class, "instance");
        // These fields are static and outlive a test, so they are put back to one fixed start
        // value.
        GamePlatformConstans.SDKVERSION = "";
        GameConfigs.SINGLE = false;
        // The recorded call lists are static and would keep growing across tests. Clearing them
        // lets a test assert only on its own calls.
        com.ppsgame.sdk.controller.OpenController.calls.clear();
        com.pps.single.sdk.controller.OpenController.calls.clear();
        com.pps.gamead.activity.GameAdApiImpl.calls.clear();

        server = new GameServer();
        // Every plugin is offered at version 1, with GameConfigs.VERSION as the sdk_version the
        // server reports.
        server.offerPlugin("PPSGameSDK", new File(PLUGINS, "PPSGameSDK.apk"), 1, GameConfigs.VERSION);
        server.offerPlugin("PPSGameSingleSDK", new File(PLUGINS, "PPSGameSingleSDK.apk"), 1, GameConfigs.VERSION);
        server.offerPlugin("PPSGameSingleAdSDK", new File(PLUGINS, "PPSGameSingleAdSDK.apk"), 1, GameConfigs.VERSION);
        // This can only be set after the server starts, because getUrl needs the port the system
        // picked.
        GameConfigs.UPDATE_HOST = server.getUrl();
        GameConfigs.ADS_HOST = server.getUrl();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The three counts are total, free and available blocks, so every block is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() drives the Activity through create, start and resume before any init call gets
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A wrong field name makes getDeclaredField throw NoSuchFieldException, which fails setup.
     * Passing null as the target works because these fields are static.
     */
    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, its clock too, until {@code done} or 20 s of real time. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 2000 times. At 10 ms of sleep per pass that is 20 s of real time,
        // while the looper clock moves 100 ms per pass, up to 200 s of emulated time. The sleep
        // gives other threads time, and idleFor runs the tasks they post to the main thread.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the loop, so a result that arrives during the
        // final pass still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Each init helper makes a fresh listener, starts the SDK with the shared activity, and blocks
     * until an answer arrives. The test then checks for "success" or reads the failure message.
     */
    protected InitResult initPlatform(String gameid) throws InterruptedException {
        InitResult init = new InitResult();
        GamePlatform.getInstance().initPlatform(activity, gameid, init);
        waitFor(() -> init.result != null);
        return init;
    }

    protected InitResult initSingleSDK(String gameid) throws InterruptedException {
        InitResult init = new InitResult();
        GameSingleSDKPlatform.getInstance().initSDK(activity, gameid, init);
        waitFor(() -> init.result != null);
        return init;
    }

    protected InitResult initAdSDK(String gameid) throws InterruptedException {
        InitResult init = new InitResult();
        GameAdPlatform.getInstance().initGameAdSDK(activity, gameid, init);
        waitFor(() -> init.result != null);
        return init;
    }
}
