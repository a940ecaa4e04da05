/*
 * Maps Android permission strings to Chinese labels and purpose texts for a permission list. Five
 * known permissions have fixed texts. Any other permission shows the part after its last dot as
 * its name and gets an empty purpose.
 */
package test.liruimin.utils.utils;

/**
 * 权限管理列表每一行的权限名称与用途
 */
public class PermissionUtils {

    public static String getDisplayName(String permissionName) {
        switch (permissionName) {
            case "android.permission.READ_CONTACTS":
                return "读取通讯录";
            case "android.permission.WRITE_CONTACTS":
                return "写入通讯录";
            case "android.permission.READ_EXTERNAL_STORAGE":
                return "读取存储空间";
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return "写入存储空间";
            case "android.permission.CAMERA":
                return "相机";
            default:
                // For example "android.permission.RECORD_AUDIO" becomes "RECORD_AUDIO"; a name
                // with no dot comes back whole, because lastIndexOf returns -1 and substring
                // starts at 0.
                return permissionName.substring(permissionName.lastIndexOf('.') + 1);
        }
    }

    public static String getPurpose(String permissionName) {
        switch (permissionName) {
            case "android.permission.READ_CONTACTS":
                return "用于读取联系人，进行导出、删除和分组";
            case "android.permission.WRITE_CONTACTS":
                return "用于导入、删除联系人和管理群组";
            case "android.permission.READ_EXTERNAL_STORAGE":
                return "用于读取要导入的文件和图片";
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return "用于保存导出的文件";
            case "android.permission.CAMERA":
                return "用于拍照识别号码";
            default:
                return "";
        }
    }
}
