/*
 * Reports how init ended; onFail carries a short reason, such as a download or load error.
 */
package com.iqiyi.sdk.platform;

public interface GamePlatformInitListener {

    void onSuccess();

    void onFail(String message);
}
