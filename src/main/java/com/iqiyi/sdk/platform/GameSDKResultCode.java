/*
 * Holds the integer result codes shared between the host wrappers, the plugin and the game. Values
 * run in sequence from 0x00 to 0x15, and NETWORKERROR is 0xffffffff, which is -1 as a Java int.
 */
package com.iqiyi.sdk.platform;

/**
 * GamePlatform itself returns only SUCCESSCODE from initPlatform and INITSDKERROR when no plugin
 * is loaded; every other value comes back unchanged from the plugin. ERRORLOGIN is 0, so callers
 * cannot treat zero as success, and a successful init is 0x0a, or 10.
 */
public class GameSDKResultCode {

    /**
     * 登录失败
     */
    public static final int ERRORLOGIN = 0x00000000;
    /**
     * 成功登录
     */
    public static final int SUCCESSLOGIN = 0x00000001;
    /**
     * 成功支付
     */
    public static final int SUCCESSPAYMENT = 0x00000002;
    /**
     * 支付失败
     */
    public static final int ERRORPAYMENT = 0x00000003;
    /**
     * 服务器id错误
     */
    public static final int SERVERIDERROR = 0x00000004;

    /**
     * 角色id错误
     */
    public static final int ROLERIDERROR = 0x00000005;
    /**
     * 支付金额错误
     */
    public static final int PAYMENTMONEYERROR = 0x00000006;

    /**
     * 游戏id错误
     */
    public static final int GAMEIDERROR = 0x00000007;

    /**
     * 渠道id错误
     */
    public static final int QUDAOIDERROR = 0x00000008;

    /**
     * 初始化sdk失败
     */
    public static final int INITSDKERROR = 0x00000009;
    /**
     * 初始化sdk成功
     */
    public static final int SUCCESSCODE = 0x0000000a;

    /**
     * 设备服务器id错误
     */
    public static final int DEVSERVERIDERROR = 0x0000000b;

    /**
     * 更新状态-初始状态
     */
    public static final int PPSUPDATESTATUS_NONE = 0x0000000c;

    /**
     * 更新状态-未挂载SD卡
     */
    public static final int PPSUPDATESTATUS_UNMOUNTED_SDCARD = 0x0000000d;

    /**
     * 更新状态-取消更新
     */
    public static final int PPSUPDATESTATUS_CANCEL_UPDATE = 0x0000000e;

    /**
     * 更新状态-检查失败
     */
    public static final int PPSUPDATESTATUS_CHECK_FAILURE = 0x0000000f;

    /**
     * 更新状态-强制下载
     */
    public static final int PPSUPDATESTATUS_FORCES_LOADING = 0x00000010;

    /**
     * 更新状态-建议下载
     */
    public static final int PPSUPDATESTATUS_RECOMMEND_LOADING = 0x00000011;

    /**
     * SDK接口返回成功
     */
    public static final int PPSPLATFORM_SUCCESS = 0x00000012;
    /**
     * 游客登录
     */
    public static final int PPSGUESTLOGIN = 0x00000013;
    /**
     * 脱机无登录态,无法打开账号中心
     */
    public static final int PPSACCOUNTCENTERERROR = 0x00000014;

    /**
     * Google Billing Error
     */
    public static final int GOOGLEBILLINGERROR = 0x00000015;


    /**
     * Network Error
     */
    public static final int NETWORKERROR = 0xffffffff;



}
