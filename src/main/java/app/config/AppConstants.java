/*
 * Static link strings shared across the app; beianUrl alone is not final and can be reassigned.
 */
package app.config;

public class AppConstants {
    //域名备案查询
    public static String beianUrl = "https://beian.miit.gov.cn/";
    public static final String articleUrl = "https://mp.weixin.qq.com/s/XBCCZ7HVWnYuk3iTM3Ayxg";
}
