/*
 * Walks through all three facades as a game would. Each facade is initialized through the
 * SdkTestCase helpers, then a few calls are made, and both the return values and the later
 * callback answers are printed.
 */
package com.selnorio;

import com.iqiyi.sdk.platform.GamePlatform;
import com.selnorio.single.sdk.GameAdPlatform;
import com.selnorio.single.sdk.GameSingleSDKPlatform;

import org.junit.Test;

/**
 * The example: a game starting each of the SDK's three facades and making a few calls, printing every
 * answer. SdkTestCase does the device's and the servers' part: it starts the stand-in server with the
 * stand-in plugins, points GameConfigs.UPDATE_HOST and ADS_HOST at it, mounts storage, grants the
 * storage permission and builds a plain game Activity. Run it with: mvn -q test -Dtest=ExampleGame
 */
public class ExampleGame extends SdkTestCase {

    @Test
    public void play() throws Exception {
        GamePlatform platform = GamePlatform.getInstance();
        // The helper waits for init and returns its InitResult; result holds "success" or the
        // failure message.
        System.out.println("online platform init: " + initPlatform("1001").result);
        // Login and payment return a code at once and answer again later through the lambda.
        System.out.println("login returned " + platform.iqiyiUserLogin(activity,
                (code, user) -> System.out.println("login answer: code " + code + ", user " + user)));
        System.out.println("payment returned " + platform.iqiyiPayment(activity, 6, "hero", "s1", "order-7",
                (code, user) -> System.out.println("payment answer: code " + code)));
        System.out.println("isLogin: " + platform.isLogin());

        GameSingleSDKPlatform single = GameSingleSDKPlatform.getInstance();
        System.out.println("single-player SDK init: " + initSingleSDK("1002").result);
        // Reports the version of the loaded plugin.
        System.out.println("single-player plugin version: " + single.getSDKVersion(activity));
        single.alipay(activity, 1, "gold", (code, chargepoint) ->
                System.out.println("alipay answer: code " + code + " for " + chargepoint));

        GameAdPlatform ads = GameAdPlatform.getInstance();
        System.out.println("ad SDK init: " + initAdSDK("1003").result);
        System.out.println("ad plugin version: " + ads.getSDKVersion(activity));
        // The ad list comes back only through the callback, not as a return value.
        ads.getVideoAdList(activity, abKeys -> System.out.println("video ads: " + abKeys));
    }
}
