/*
 * Answer to dealMissOrder; the tests receive an empty list when nothing is pending.
 */
package com.selnorio.single.sdk;

import java.util.List;

public interface SDKMissOrderCallback {

	/**
	 * @param chargepoints 已支付但未发放的计费点
	 */
	void onResult(List<String> chargepoints);
}
