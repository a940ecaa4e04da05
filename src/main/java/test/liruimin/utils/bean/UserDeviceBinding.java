/*
 * Mutable holder for one device the account has logged in on, filled through setters.
 */
package test.liruimin.utils.bean;

/**
 * 登录过的设备 {deviceName, platform, lastLoginTime}；platform 1 Android，2 iOS；lastLoginTime 为 "yyyy-MM-dd HH:mm:ss"。
 */
public class UserDeviceBinding {
    private String deviceName;
    /**
     * Any value other than the two listed codes is kept as it is; nothing here checks it.
     */
    private int platform;
    /**
     * Kept as the received string and never parsed here.
     */
    private String lastLoginTime;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
