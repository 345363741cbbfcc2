/*
 * Checks that each facade forwards calls to the plugin it loaded and answers by itself before
 * init. Each test first calls without init and sees the facade's own answer. It then inits through
 * the SdkTestCase helper and compares two lists: the answers the game's callbacks received, and
 * the calls the plugin's recorder class logged, in order.
 */
package com.selnorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GameSDKResultCode;
import com.selnorio.single.sdk.GameAdPlatform;
import com.selnorio.single.sdk.GameSingleSDKPlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3, 6 and 8: each facade hands its calls on to the plugin it loaded, and answers alone before init. */
public class FacadeCallsTest extends SdkTestCase {
    /**
     * Holds callback answers in the order they arrive; JUnit builds a new instance for each test,
     * so the list starts empty every time.
     */
    private final List<String> answers = new ArrayList<String>();

    @Test
    public void platformCallsReachThePlugin() throws Exception {
        GamePlatform platform = GamePlatform.getInstance();
        // Before init, the facade returns INITSDKERROR by itself and never calls the listener,
        // which is why answers has no login entry from this call.
        assertEquals(GameSDKResultCode.INITSDKERROR,
                platform.iqiyiUserLogin(activity, (code, user) -> answers.add("login " + code)));
        assertEquals(GameSDKResultCode.INITSDKERROR, platform.createRole(activity, "s1"));
        assertFalse(platform.isLogin());

        initPlatform("1001");
        // After init the call returns success at once, while the plugin's own answer, ERRORLOGIN,
        // reaches the lambda later.
        assertEquals(GameSDKResultCode.PPSPLATFORM_SUCCESS,
                platform.iqiyiUserLogin(activity, (code, user) -> answers.add("login " + code)));
        platform.iqiyiPayment(activity, 6, "hero", "s1", "order-7", (code, user) -> answers.add("pay " + code));
        platform.iqiyiAccountCenter(activity, (code, user) -> answers.add("center " + code));
        platform.enterGame(activity, "s1");
        // isLogin is forwarded too and shows up last in the recorder's list.
        assertFalse(platform.isLogin());
        assertEquals(Arrays.asList("login " + GameSDKResultCode.ERRORLOGIN, "pay " + GameSDKResultCode.ERRORPAYMENT,
                "center " + GameSDKResultCode.PPSACCOUNTCENTERERROR), answers);
        // enterGame and isLogin take no callback, so they appear only in the plugin's list; the
        // payment arguments arrive unchanged and in order.
        assertEquals(Arrays.asList("initPlatform 1001", "ppsLogin", "ppsPayment 6 hero s1 order-7",
                "ppsAccountCenter", "enterGame s1", "isLogin"), com.ppsgame.sdk.controller.OpenController.calls);
    }

    @Test
    public void singleSDKCallsReachThePlugin() throws Exception {
        GameSingleSDKPlatform platform = GameSingleSDKPlatform.getInstance();
        // Before init, the single-player facade shows the not-initialized toast and forwards
        // nothing, so this pay lambda never runs.
        platform.payment(activity, "gold", (code, chargepoint) -> answers.add("pay " + code));
        assertEquals("未初始化成功", ShadowToast.getTextOfLatestToast());

        initSingleSDK("1002");
        platform.payment(activity, "gold", (code, chargepoint) -> answers.add(code + " " + chargepoint));
        platform.alipay(activity, 1, "gem", (code, chargepoint) -> answers.add(code + " " + chargepoint));
        // Empty lambdas keep these two calls out of answers; they still appear in the plugin's
        // list.
        platform.bankCard(activity, 2, "gem", (code, chargepoint) -> { });
        platform.webchat(activity, 3, "gem", (code, chargepoint) -> { });
        platform.dealMissOrder(activity, chargepoints -> answers.add("missed " + chargepoints));
        platform.exitGame(activity, () -> answers.add("exit"));
        assertEquals(Arrays.asList(GameSDKResultCode.ERRORPAYMENT + " gold", GameSDKResultCode.ERRORPAYMENT + " gem",
                "missed []", "exit"), answers);
        // The untyped payment reaches the plugin with channel 0 and no type, while alipay,
        // bankCard and webchat go through the typed overload with their channel and PaymentType.
        assertEquals(Arrays.asList("initSDK 1002", "payment 0 gold", "payment 1 gem ALIPAY", "payment 2 gem BANKCARD",
                "payment 3 gem WEBCHAT", "dealMissOrder", "exitGame"), com.pps.single.sdk.controller.OpenController.calls);
        assertEquals("4.2.1", platform.getSDKVersion(activity));
    }

    @Test
    public void adCallsReachThePlugin() throws Exception {
        GameAdPlatform platform = GameAdPlatform.getInstance();
        platform.showVideoAdView(activity, "ab1");
        // The ad facade also answers by itself before init, with the same toast.
        assertEquals("未初始化成功", ShadowToast.getTextOfLatestToast());

        initAdSDK("1003");
        platform.getVideoAdList(activity, abKeys -> answers.add("videos " + abKeys));
        platform.showVideoAdView(activity, "ab1");
        platform.showBannerAdView(activity);
        // Only getVideoAdList takes a callback, and the plugin answers with an empty key list.
        assertEquals(Arrays.asList("videos []"), answers);
        assertEquals(Arrays.asList("initGameAdSDK 1003", "getVideoAdList", "showVideoAdView ab1", "showBannerAdView"),
                com.pps.gamead.activity.GameAdApiImpl.calls);
        assertEquals("4.2.1", platform.getSDKVersion(activity));
    }
}
