/*
 * Covers the storage-permission step of platform init and the push-ad notification service.
 * answerPermissionScreen revokes storage access so that init opens PermissionCheckActivity, drives
 * that screen to a grant or a denial, and waits for the init result. The push tests start
 * GamePushAdsService for game 1001, let it fetch its ad from the test server, and inspect the
 * notification manager.
 */
package com.selnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GamePushAdsService;
import com.iqiyi.sdk.platform.PermissionCheckActivity;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Job 2, the storage-permission screen, and job 4, the push ads. */
public class PermissionAndPushAdsTest extends SdkTestCase {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private InitResult answerPermissionScreen(int grant) throws Exception {
        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        // Denying first is what makes initPlatform open the permission screen instead of going
        // straight to the download.
        device.denyPermissions(STORAGE);
        InitResult init = new InitResult();
        GamePlatform.getInstance().initPlatform(activity, "1001", init);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), screen.getComponent().getClassName());

        // The screen is built from the exact intent the SDK started, so any extras it sent are
        // present.
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, screen).setup().get();
        assertEquals(STORAGE[0], shadowOf(check).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is applied on the device before the result arrives, so the storage work that
        // follows has access.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            device.grantPermissions(STORAGE);
        }
        // Delivers the answer the screen would get from the system; either way the screen must
        // finish.
        check.onRequestPermissionsResult(110, STORAGE, new int[]{grant});
        assertTrue(check.isFinishing());
        // The result comes only after the asynchronous download and load, so the test polls for
        // it.
        waitFor(() -> init.result != null);
        return init;
    }

    @Test
    public void grantedOnThePermissionScreenInitGoesOn() throws Exception {
        assertEquals("success", answerPermissionScreen(PackageManager.PERMISSION_GRANTED).result);
    }

    @Test
    public void deniedOnThePermissionScreenInitFails() throws Exception {
        // A denial fails init with the SDK's denial message.
        assertEquals("取消了授权", answerPermissionScreen(PackageManager.PERMISSION_DENIED).result);
    }

    private GamePushAdsService startPushAds() {
        Intent intent = new Intent(activity, GamePushAdsService.class).putExtra("game_id", "1001");
        // Runs onCreate and then one onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(GamePushAdsService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void pushAdIsNotifiedAtItsHourNotBefore() throws Exception {
        // hour 0 has passed today: the ad waits for tomorrow's
        server.setPushAd("{\"is_open\":1,\"download_mode\":1,\"next_open_time\":0,"
                + "\"open_content\":\"A new level is out\",\"open_url\":\"http://game.example/new\"}");
        GamePushAdsService service = startPushAds();
        // notifyTask is private, so it is read by reflection; it turns non-null once the service
        // has scheduled the notification.
        Field notifyTask = GamePushAdsService.class.getDeclaredField("notifyTask");
        notifyTask.setAccessible(true);
        waitFor(() -> getTask(notifyTask, service) != null);
        // Gives any early notification time to appear before checking that there is none.
        Thread.sleep(500);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());

        // Running the scheduled task directly takes the place of waiting for the hour.
        getTask(notifyTask, service).run(); // the hour has come
        Notification notification = shadowOf(manager).getNotification(564);
        assertEquals("A new level is out", shadowOf(notification).getContentText());
        assertNotNull(notification.getSmallIcon());
        assertNotNull(notification.getLargeIcon());
        // Tapping the notification opens the ad's open_url through a view intent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://game.example/new"), open.getData());
        // Confirms the ad was fetched with type push and the game id from the start intent.
        assertTrue(server.requests.contains("/api_advert/getAds?type=push&game_id=1001"));
    }

    /**
     * Turns the checked reflection exception into a test failure.
     */
    private static TimerTask getTask(Field task, GamePushAdsService service) {
        try {
            return (TimerTask) task.get(service);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void noPushAdNoNotification() throws Exception {
        startPushAds();
        // The request still happens when the server has no ad; waiting for it keeps the check
        // below from running too early.
        waitFor(() -> server.requests.contains("/api_advert/getAds?type=push&game_id=1001"));
        Thread.sleep(500);
        // Runs anything the service posted to the main looper before notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
