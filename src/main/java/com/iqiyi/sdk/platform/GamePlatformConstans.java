/*
 * Shared, mutable settings: the region, the version of the loaded plugin, and a debug switch that
 * makes BasePlatform skip its plugin file check.
 */
package com.iqiyi.sdk.platform;

public class GamePlatformConstans {

    public enum Country {
        China, Taiwan
    }

    public static Country defaultCountry = Country.China;

    /**
     * 已加载插件的版本
     */
    public static String SDKVERSION = "";

    public static final boolean DEBUG = false;
}
