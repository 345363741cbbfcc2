/*
 * Answer to getVideoAdList, giving the keys of playable video ads.
 */
package com.selnorio.single.sdk;

import java.util.List;

public interface VideoAdCallback {

	/**
	 * @param abKeys 可播放的视频广告，交给 showVideoAdView
	 */
	void onResult(List<String> abKeys);
}
