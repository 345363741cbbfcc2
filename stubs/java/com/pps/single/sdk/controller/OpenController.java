/*
 * Each call appends a line to the static calls list, which nothing here clears; both payments
 * answer their callback at once with ERRORPAYMENT and the chargepoint, and exitGame calls onExit
 * straight away.
 */
package com.pps.single.sdk.controller;

import android.app.Activity;

import com.iqiyi.sdk.platform.GameSDKResultCode;
import com.selnorio.single.sdk.GamePayApi;
import com.selnorio.single.sdk.PaymentType;
import com.selnorio.single.sdk.SDKExitCallback;
import com.selnorio.single.sdk.SDKInitListener;
import com.selnorio.single.sdk.SDKMissOrderCallback;
import com.selnorio.single.sdk.SDKPayCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the PPSGameSingleSDK plugin (the platform's billing service), not the real plugin:
 * every payment answers unpaid, there are no missed orders, and each call is recorded with its arguments.
 */
public class OpenController implements GamePayApi {
	public static final List<String> calls = new ArrayList<String>();

	public void initSDK(Activity activity, String gameid, SDKInitListener listener) {
		calls.add("initSDK " + gameid);
	}

	public void payment(Activity activity, int channel, String chargepoint, SDKPayCallback callback) {
		calls.add("payment " + channel + " " + chargepoint);
		callback.onResult(GameSDKResultCode.ERRORPAYMENT, chargepoint);
	}

	public void payment(Activity activity, int channel, String chargepoint, PaymentType type,
			SDKPayCallback callback) {
		calls.add("payment " + channel + " " + chargepoint + " " + type);
		callback.onResult(GameSDKResultCode.ERRORPAYMENT, chargepoint);
	}

	public void dealMissOrder(Activity activity, SDKMissOrderCallback callback) {
		calls.add("dealMissOrder");
		callback.onResult(Collections.<String>emptyList());
	}

	public void exitGame(Activity activity, SDKExitCallback callback) {
		calls.add("exitGame");
		callback.onExit();
	}

	public void showSliderBar(Activity activity) {
		calls.add("showSliderBar");
	}

	public void showVideo(Activity activity) {
		calls.add("showVideo");
	}

	public void showPopUpAdView(Activity activity) {
		calls.add("showPopUpAdView");
	}

	public void showBannerAdView(Activity activity) {
		calls.add("showBannerAdView");
	}

	public void showRecommondAdView(Activity activity) {
		calls.add("showRecommondAdView");
	}
}
