/*
 * Defines the contract that the plugin's controller class must implement so the host can drive it
 * through one interface after loading it reflectively. GamePlatform wraps most of these methods
 * and returns their int results to the game unchanged.
 */
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.content.Context;

/**
 * GamePlatform passes its serverId argument into the roleId and zoneName parameters, and it has no
 * wrapper for googlePlay or mycardPay, so those two are reached only by code holding the instance
 * directly.
 */
public interface GamePlatformSDKApi {

    /**
     * 初始化sdk
     *
     * @param activity
     * @param appKey
     * @param gamePlatformInitListener
     */
    int initPlatform(Activity activity, String appKey, GamePlatformInitListener gamePlatformInitListener);

    /**
     * 创建角色
     *
     * @param context
     * @param roleId
     */
    int createRole(Context context, String roleId);

    /**
     * 进入游戏
     *
     * @param context
     * @param roleId
     */
    int enterGame(Context context, String roleId);

    /**
     * 用户登录
     *
     * @param activity
     * @param gamePlatformListener
     */
    int ppsLogin(Activity activity, GamePlatformListener gamePlatformListener);

    /**
     * 注销PPS 用户
     *
     * @param activity
     */
    int ppsLogout(Activity activity, GamePlatformListener gamePlatformListener);

    /**
     * 账号中心
     *
     * @param activity
     */
    int ppsAccountCenter(Activity activity, GamePlatformListener gamePlatformListener);

    /**
     * @param activity
     * @param roleName
     * @param passback
     */
    int ppsPayment(Activity activity, String roleName, String zoneName, String passback, GamePlatformListener gamePlatformListener);

    /**
     * 充值
     *
     * @param activity
     * @param roleName
     * @param money
     * @param passback
     */
    int ppsPayment(Activity activity, int money, String roleName, String zoneName,
                   String passback, GamePlatformListener gamePlatformListener);

    /**
     * Google Play充值
     *
     * @param activity
     * @param iapId
     * @param money
     * @param roleName
     * @param passback
     */
    int googlePlay(Activity activity, String iapId, int money, String roleName, String zoneName,
                   String passback, GamePlatformListener gamePlatformListener);

    /**
     * 切换账号
     *
     * @param activity
     */
    int ppsChangeAccount(Activity activity, GamePlatformListener gamePlatformListener);

    /**
     * 判断用户是否已经登录
     */
    boolean isLogin();

    /**
     * 初始化侧边栏
     */
    void initSliderBar(Activity activity);

    /**
     * mycard充值
     *
     * @param activity
     * @param cardNumber
     * @param cardPwd
     * @param cost          金额
     * @param productName   商品名称
     */
    void mycardPay(Activity activity, String cardNumber, String cardPwd, int cost,
                   String productName, GamePlatformListener gamePlatformListener);
}
