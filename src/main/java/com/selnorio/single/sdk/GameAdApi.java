/*
 * Ad operations a plugin provides: init with a game id, list the playable video ads, then show one
 * by its key, or show pop-up, banner or recommendation views.
 */
package com.selnorio.single.sdk;

import android.app.Activity;

public interface GameAdApi {

	void initGameAdSDK(Activity activity, String gameId,
			SDKInitListener listener);

	void getVideoAdList(Activity activity, VideoAdCallback callback);

	void showVideoAdView(Activity activity, String abKey);

	void showPopUpAdView(Activity activity);

	void showBannerAdView(Activity activity);

	void showRecommondAdView(Activity activity);
}
