/*
 * Payment method chosen through the typed payment overload of GamePayApi.
 */
package com.selnorio.single.sdk;

public enum PaymentType {
	ALIPAY, BANKCARD, WEBCHAT
}
