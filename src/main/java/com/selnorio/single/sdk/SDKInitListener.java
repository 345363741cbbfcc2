/*
 * Plugin init outcome; onFail carries a reason.
 */
package com.selnorio.single.sdk;

public interface SDKInitListener {

	void onSuccess();

	void onFail(String message);
}
