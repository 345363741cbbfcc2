package com.pps.gamead.activity;

import android.app.Activity;

import com.selnorio.single.sdk.GameAdApi;
import com.selnorio.single.sdk.SDKInitListener;
import com.selnorio.single.sdk.VideoAdCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the PPSGameSingleAdSDK plugin (the platform's ad service), not the real plugin:
 * it has no ads to show, and records each call with its arguments.
 */
public class GameAdApiImpl implements GameAdApi {
	public static final List<String> calls = new ArrayList<String>();

	public void initGameAdSDK(Activity activity, String gameId, SDKInitListener listener) {
		calls.add("initGameAdSDK " + gameId);
	}

	public void getVideoAdList(Activity activity, VideoAdCallback callback) {
		calls.add("getVideoAdList");
		callback.onResult(Collections.<String>emptyList());
	}

	public void showVideoAdView(Activity activity, String abKey) {
		calls.add("showVideoAdView " + abKey);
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
