/*
 * Calls append to the static calls list, which nothing here clears; record answers a non-null
 * listener at once with the given code and null data, then returns PPSPLATFORM_SUCCESS, while
 * initPlatform returns SUCCESSCODE without calling its listener, and createRole and enterGame pass
 * no listener, so they only log.
 */
package com.ppsgame.sdk.controller;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.GamePlatformListener;
import com.iqiyi.sdk.platform.GamePlatformSDKApi;
import com.iqiyi.sdk.platform.GameSDKResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PPSGameSDK plugin (the platform's sign-in and billing service), not the real
 * plugin: it signs nobody in, takes no payment, and records each call with its arguments.
 */
public class OpenController implements GamePlatformSDKApi {
    public static final List<String> calls = new ArrayList<String>();

    private int record(String call, GamePlatformListener listener, int resultCode) {
        calls.add(call);
        if (listener != null) {
            listener.onResult(resultCode, null);
        }
        return GameSDKResultCode.PPSPLATFORM_SUCCESS;
    }

    public int initPlatform(Activity activity, String appKey, GamePlatformInitListener listener) {
        calls.add("initPlatform " + appKey);
        return GameSDKResultCode.SUCCESSCODE;
    }

    public int createRole(Context context, String roleId) {
        return record("createRole " + roleId, null, 0);
    }

    public int enterGame(Context context, String roleId) {
        return record("enterGame " + roleId, null, 0);
    }

    public int ppsLogin(Activity activity, GamePlatformListener listener) {
        return record("ppsLogin", listener, GameSDKResultCode.ERRORLOGIN);
    }

    public int ppsLogout(Activity activity, GamePlatformListener listener) {
        return record("ppsLogout", listener, GameSDKResultCode.ERRORLOGIN);
    }

    public int ppsAccountCenter(Activity activity, GamePlatformListener listener) {
        return record("ppsAccountCenter", listener, GameSDKResultCode.PPSACCOUNTCENTERERROR);
    }

    public int ppsPayment(Activity activity, String roleName, String zoneName, String passback,
                          GamePlatformListener listener) {
        return record("ppsPayment " + roleName + " " + zoneName + " " + passback, listener,
                GameSDKResultCode.ERRORPAYMENT);
    }

    public int ppsPayment(Activity activity, int money, String roleName, String zoneName, String passback,
                          GamePlatformListener listener) {
        return record("ppsPayment " + money + " " + roleName + " " + zoneName + " " + passback, listener,
                GameSDKResultCode.ERRORPAYMENT);
    }

    public int googlePlay(Activity activity, String iapId, int money, String roleName, String zoneName,
                          String passback, GamePlatformListener listener) {
        return record("googlePlay " + iapId, listener, GameSDKResultCode.ERRORPAYMENT);
    }

    public int ppsChangeAccount(Activity activity, GamePlatformListener listener) {
        return record("ppsChangeAccount", listener, GameSDKResultCode.ERRORLOGIN);
    }

    public boolean isLogin() {
        calls.add("isLogin");
        return false;
    }

    public void initSliderBar(Activity activity) {
        calls.add("initSliderBar");
    }

    public void mycardPay(Activity activity, String cardNumber, String cardPwd, int cost, String productName,
                          GamePlatformListener listener) {
        record("mycardPay " + cost + " " + productName, listener, GameSDKResultCode.ERRORPAYMENT);
    }
}
