/*
 * Answers from the storage-permission screen: BasePlatform goes on to the plugin download on
 * onAllow and fails init on onDeny.
 */
package com.iqiyi.sdk.platform;

public interface GamePlatformCheckPermissionListener {

    void onAllow();

    void onDeny();
}
