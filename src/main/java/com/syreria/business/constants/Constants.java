/*
 * Holds the server base address and the endpoint paths that ParamsTools.packParam appends to it.
 * base_Url is read once, when the class initializes, from the system property merchant.url, with
 * the literal as fallback, so changing the property later has no effect. Each path begins with a
 * slash, so a login request goes to base_Url followed by /merchant/login.
 */
package com.syreria.business.constants;

public class Constants {
    public static final String base_Url = System.getProperty("merchant.url", "http://203.0.113.10");            //地址，merchant.url可改


    public static final String sendCode = "/app/public/sendCode";            //发送验证码
    public static final String checkCode = "/app/public/checkCode";          //验证
    public static final String file = "/app/public/uploadFile";              //上传文件
    public static final String resetPwd = "/merchant/resetPwd";              // 找回密码
    public static final String login = "/merchant/login";                    // 登录
    public static final String merchantAllData = "/merchant/m/merchantAllData";//收入（累计收入）
    public static final String useCode = "/merchant/m/useCode";                 //核销码
    public static final String merOrderDayData = "/merchant/m/merOrderDayData";//今日核销菜单
    public static final String merOrderAllData = "/merchant/m/merOrderAllData"; // 累计核销菜单
    public static final String merchantHome = "/merchant/m/merchantHome";       // 主页列表
    public static final String loginOut = "/merchant/m/loginOut";                //退出
    public static final String version = "/merchant/version";                //版本更新
}
