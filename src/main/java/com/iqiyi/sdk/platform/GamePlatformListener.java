/*
 * Single callback for platform operations, giving a result code and the user, or null.
 */
package com.iqiyi.sdk.platform;

public interface GamePlatformListener {

    /**
     * @param resultCode GameSDKResultCode 中的结果码
     * @param user       登录的用户，没有时为 null
     */
    void onResult(int resultCode, GameUser user);
}
