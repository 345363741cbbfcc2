/*
 * Payment answer with a result code and the charge point it concerns.
 */
package com.selnorio.single.sdk;

public interface SDKPayCallback {

	/**
	 * @param resultCode GameSDKResultCode 中的结果码
	 */
	void onResult(int resultCode, String chargepoint);
}
