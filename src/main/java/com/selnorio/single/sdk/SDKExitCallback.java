/*
 * Called back when the exit flow of GamePayApi.exitGame finishes.
 */
package com.selnorio.single.sdk;

public interface SDKExitCallback {

	void onExit();
}
