/*
 * Payment operations a plugin provides: init with a game id, pay for a charge point on a channel
 * (optionally with a PaymentType), recover charge points that were paid but not delivered, exit
 * the game, and show extra views.
 */
package com.selnorio.single.sdk;

import android.app.Activity;

public interface GamePayApi {

	void initSDK(Activity activity, String gameid, SDKInitListener listener);

	void payment(Activity activity, int channel, String chargepoint,
			SDKPayCallback callback);

	void payment(Activity activity, int channel, String chargepoint,
			PaymentType type, SDKPayCallback callback);

	void dealMissOrder(Activity activity, SDKMissOrderCallback callback);

	void exitGame(Activity activity, SDKExitCallback callback);

	void showSliderBar(Activity activity);

	void showVideo(Activity activity);

	void showPopUpAdView(Activity activity);

	void showBannerAdView(Activity activity);

	void showRecommondAdView(Activity activity);
}
