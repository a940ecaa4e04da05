package test.liruimin.utils.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 打开 应用市场详情
 */
public class AppMarketUtils {

    /**
     * A store whose version is below this value, or -1 because it is not installed, is skipped.
     */
    private static final int MIN_VERSION_CODE = 84000; // 基准版本号

    private static final String OPPO_MARKET_PACKAGE = "com.oppo.market";
    private static final String HEYTAP_MARKET_PACKAGE = "com.heytap.market";
    /**
     * The target package name is appended to this prefix without any encoding.
     */
    private static final String OAPS_COMMENT_URL_PREFIX = "oaps://mk/developer/comment?pkg=";

    /**
     * 获取指定包名的版本号
     *
     * @return 指定包名的版本号，如果包名不存在，返回-1
     */
    private static long getVersionCode(Context context, String pkgName) {
        // Stays -1 when the lookup throws NameNotFoundException, so a missing store always
        // compares below MIN_VERSION_CODE.
        long versionCode = -1;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                // From API 28 the long version code is read; below that only the int field exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 使用指定包名，跳转到OPPO和一加的应用市场详情页
     *
     * @return true：成功跳转，false：失败
     */
    private static boolean startMarketIntent(Context context, Uri uri, String pkgName) {
        // Any exception, including ActivityNotFoundException when the store cannot handle the URI,
        // is logged and turned into false instead of propagating.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(pkgName);
            intent.setData(uri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查OPPO和一加（OnePlus）的应用市场是否可用，如果可用，跳到相应的市场的评论列表
     * 优先判断Heytap应用市场
     *
     * @return true：已跳转到OPPO或一加平台的应用市场评论列表页，false：OPPO与一加的平台应用市场都不可用，无法跳转
     */
    public static boolean openOppoHeytapMarket(Context context, String pkgName) {
        String strUri = OAPS_COMMENT_URL_PREFIX + pkgName;
        // The second store package is checked first and the other is queried only when this one is
        // absent or too old. Example: if this reports -1 and the other reports a version at or
        // above the minimum, the intent goes to the other; if both are below, nothing starts and
        // false is returned.
        long heytapVer = getVersionCode(context, HEYTAP_MARKET_PACKAGE);
        if (heytapVer >= MIN_VERSION_CODE) { // Heytap应用市场版本满足
            return startMarketIntent(context, Uri.parse(strUri), HEYTAP_MARKET_PACKAGE);
        } else if (getVersionCode(context, OPPO_MARKET_PACKAGE) >= MIN_VERSION_CODE) { // OPPO应用市场版本满足
            return startMarketIntent(context, Uri.parse(strUri), OPPO_MARKET_PACKAGE);
        }
        return false;
    }

    /**
     * 打开App应用市场评论
     */
    public static void openAppMarketComment(Context context, String pkgName) {
        // toLowerCase uses the default locale, and the cases below compare against lowercase
        // literals.
        String brand = Build.BRAND.toLowerCase();
        try {
            switch (brand) {
                case "xiaomi":
                    openMarketDetails(context, pkgName, "");
                    break;
                case "huawei":
                    openHuaweiMarket(context, pkgName);
                    break;
                case "oppo":
                    // The boolean result is discarded, so a device with neither store installed
                    // shows no toast.
                    openOppoComment(context, pkgName);
                    break;
                case "vivo":
                    openVivoMarket(context, pkgName);
                    break;
                case "honor":
                    // Any exception from the first attempt falls back to the other store; only an
                    // ActivityNotFoundException from that fallback reaches the toast below.
                    try {
                        openHonorMarket(context, pkgName);
                    } catch (Exception e) {
                        // 荣耀备用方案，打开华为市场
                        openHuaweiMarket(context, pkgName);
                    }
                    break;
                default:
                    openGenericMarket(context, pkgName);
            }

        } catch (ActivityNotFoundException anf) {
            Toast.makeText(context, "找不到" + brand + "应用商店，请手动前往应用商店进行评价", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通用应用市场打开方法
     */
    private static void openGenericMarket(Context context, String pkgName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + pkgName));
        context.startActivity(marketIntent);
    }

    /**
     * 打开华为应用市场
     */
    private static void openHuaweiMarket(Context context, String packageName) {
        // 华为应用市场详情页Intent:
        Intent huaweiIntent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
        // The explicit action plus package target one store, which reads the app's package name
        // from the APP_PACKAGENAME extra.
        huaweiIntent.setPackage("com.huawei.appmarket");
        huaweiIntent.putExtra("APP_PACKAGENAME", packageName);
        context.startActivity(huaweiIntent);
    }

    /**
     * 打开OPPO应用市场评论
     */
    private static void openOppoComment(Context context, String packageName) {
        // OPPO和一加应用市场
        openOppoHeytapMarket(context, packageName);
    }

    /**
     * 打开Vivo手机的应用市场
     */
    private static void openVivoMarket(Context context, String packageName) {
        // 构建Uri Scheme
        Uri uri = Uri.parse("market://details?id=" + packageName + "&th_name=need_comment");
        // 构建Intent
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 设置包名
        intent.setPackage(packageName);
        // 启动Intent
        context.startActivity(intent);
    }

    /**
     * 打开Honor手机的应用市场
     */
    private static void openHonorMarket(Context context, String packageName) {
        // 构建Uri Scheme
        Uri uri = Uri.parse("honormarket://details?id=" + packageName);
        // 构建Intent
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 启动Intent
        context.startActivity(intent);
    }

    /**
     * 打开应用市场详情页，可指定应用市场包名
     */
    private static void openMarketDetails(Context context, String packageName, String appMarketPkg) {
        try {
            // A null or empty package name returns without starting anything.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(appMarketPkg)) {
                intent.setPackage(appMarketPkg);
            }
            // The new-task flag allows starting the activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
