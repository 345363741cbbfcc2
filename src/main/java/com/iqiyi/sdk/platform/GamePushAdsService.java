/*
 * Runs in the background and fetches push advertisement settings for a game from a server every
 * hour, then shows a notification at a configured hour of the day. onStartCommand schedules
 * RescheduleTask at once and then hourly. Each run builds a fetch thread with pushAds, starts it
 * and joins it; the response is parsed through the handler into the service fields, and startTimer
 * then schedules a one-shot NotifyTask. NotifyTask fetches again and posts the notification. Timer
 * threads and fetch threads share those fields, and each fetch runs while holding the service's
 * monitor.
 */
package com.iqiyi.sdk.platform;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GameResourcesUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePushAdsService extends Service {

    /**
     * The what-code that pushAds puts on its message; the handler ignores any other code.
     */
    private static final int PUSH_CODE = 1;

    /**
     * dateTimer runs the one-shot notification task; hourlyTimer runs the repeating refresh. Each
     * Timer has its own thread.
     */
    private Timer dateTimer;
    private Timer hourlyTimer;
    private TimerTask rescheduleTask;
    private TimerTask notifyTask;

    /**
     * Filled from the server response; is_open keeps its previous value when the response lacks
     * that key, and starts at 0, which blocks scheduling.
     */
    private int is_open;
    private int download_mode;
    /**
     * Passed as the hour of day to the Date constructor in startTimer.
     */
    private int next_open_time;
    private String open_url;
    private String open_content;

    private String game_id;
    /**
     * Holds the thread built by the latest pushAds call; a Thread can start only once, so each
     * task must call pushAds again before starting it.
     */
    private Thread mThread;

    public GamePushAdsService() {
        dateTimer = new Timer();
        hourlyTimer = new Timer();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        GameLog.log_i("PPSGamePushAdsService onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GameLog.log_i("PPSGamePushAdsService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GameLog.log_i("PPSGamePushAdsService onStartCommand");
        // The id comes from the extra set in GamePlatform.handleDownload.
        game_id = intent.getStringExtra("game_id");

        // Cancelling the old task keeps repeated starts from stacking several hourly refreshes on
        // the same Timer; the first run has no delay, then one runs every hour.
        if (hourlyTimer != null) {
            if (rescheduleTask != null) {
                rescheduleTask.cancel();
                rescheduleTask = null;
            }
            rescheduleTask = new RescheduleTask();
            hourlyTimer.schedule(rescheduleTask, 0, 1000 * 60 * 60);
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so game_id is recovered.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        GameLog.log_i("PPSGamePushAdsService onDestroy");
        // Nulling the timers makes the null checks in startTimer and onStartCommand skip
        // scheduling after destruction.
        dateTimer.cancel();
        dateTimer = null;
        hourlyTimer.cancel();
        hourlyTimer = null;
        super.onDestroy();
    }

    /**
     * These helpers read the current local date; Calendar.MONTH is zero-based, which is what the
     * Date constructor expects.
     */
    private static int year() {
        Calendar cd = Calendar.getInstance();
        return cd.get(Calendar.YEAR); // 获取年份
    }

    private static int month() {
        Calendar cd = Calendar.getInstance();
        return cd.get(Calendar.MONTH); // 获取月份
    }

    private static int day() {
        Calendar cd = Calendar.getInstance();
        return cd.get(Calendar.DATE); // 获取日份
    }

    private void startTimer() {
        // Schedules only when the last response set is_open to 1; cancelling the previous task
        // leaves at most one notification pending.
        if (dateTimer != null && is_open == 1) {
            if (notifyTask != null) {
                notifyTask.cancel();
                notifyTask = null;
            }
            notifyTask = new NotifyTask();
            GameLog.log_d("next_open_time------=" + next_open_time);
            GameLog.log_d("open_content------=" + open_content);
            // Date counts years from 1900. With next_open_time 20 at 21:00, today's 20:00 is
            // already past, so tomorrow's 20:00 is used; day()+1 on a month's last day rolls into
            // the next month because Date normalises out-of-range fields.
            Date time = new Date(year() - 1900, month(), day(), next_open_time, 00, 00);
            if (time.before(new Date())) {
                time = new Date(year() - 1900, month(), day() + 1, next_open_time, 00, 00);
            }
            dateTimer.schedule(notifyTask, time);
        }
    }

    class RescheduleTask extends TimerTask {

        @Override
        public void run() {
            // The lock keeps a refresh and a notification fetch from running at once; building,
            // starting and joining mThread all happen under it, so each task starts the thread it
            // just built. The join ensures the fields are updated before startTimer reads them.
            synchronized (GamePushAdsService.this) {
                pushAds(messageHandler, game_id);
                mThread.start();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs outside the lock and uses whatever settings the fetch left, including earlier
            // values if the fetch failed.
            startTimer();
        }
    }

    class NotifyTask extends TimerTask {
        @Override
        public void run() {
            // Refreshes the settings first so the notification uses the latest content and URL.
            synchronized (GamePushAdsService.this) {
                pushAds(messageHandler, game_id);
                mThread.start();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getApplicationContext())
                    .setSmallIcon(GameResourcesUtil.getDrawableId(getApplicationContext(), "pps_push_ads"))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            GameResourcesUtil.getDrawableId(getApplicationContext(), "pps_push_ads")))
                    .setContentText(open_content)
                    .setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true);
            // No notification is shown unless download_mode is 1, 2 or 3; tapping it opens
            // open_url with ACTION_VIEW.
            if (download_mode == 1 || download_mode == 2 || download_mode == 3) {
                Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(open_url));
                PendingIntent appIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        notificationIntent, 0);
                builder.setContentIntent(appIntent);
                // The fixed id means each new notification replaces the previous one instead of
                // piling up.
                manager.notify(564, builder.build());
            }
        }
    }

    /**
     * pushAds calls dispatchMessage directly, so handleMessage runs on the fetch thread, not
     * through the main looper's queue.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PUSH_CODE:
                    notificationInfo((String) msg.obj);
                    break;

            }
        }
    };

    /**
     * Expects JSON with status, and when status is 1, a data object with is_open, download_mode,
     * next_open_time, open_content and open_url; otherwise msg is logged. A missing key throws
     * JSONException after earlier fields are set: if open_url is absent, the first three keep
     * their new values and open_url keeps its old one.
     */
    private void notificationInfo(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            int status = resultJson.getInt("status");
            if (status == 1) {
                JSONObject jsonData = resultJson.getJSONObject("data");
                if (jsonData.has("is_open")) {
                    is_open = jsonData.getInt("is_open");
                }
                if (is_open == 1) {
                    download_mode = jsonData.getInt("download_mode");
                    next_open_time = jsonData.getInt("next_open_time");
                    open_content = jsonData.getString("open_content");
                    open_url = jsonData.getString("open_url");
                }
            } else {
                GameLog.log_d(resultJson.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only builds the thread and does not start it; the caller must start it and, to see the new
     * fields, join it.
     */
    public void pushAds(final Handler handler, final String game_id) {

        final String strUrl =
                GameConfigs.ADS_HOST + "/api_advert/getAds?type=push&game_id="
                        + game_id;

        mThread = new Thread() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(strUrl);
                try {
                    HttpResponse httpResponse = httpClient
                            .execute(httpGet);
                    // On any status other than 200, only a warning is logged and the fields keep
                    // their earlier values.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String strResult = EntityUtils
                                .toString(httpResponse.getEntity());
                        Message m = handler.obtainMessage(PUSH_CODE, strResult);
                        // dispatchMessage is synchronous, so notificationInfo finishes before this
                        // thread ends and before the join in the tasks returns.
                        handler.dispatchMessage(m);
                    } else {
                        Log.w("Warning", "Connect failed");
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
    }

}
