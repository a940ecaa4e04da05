/*
 * Plain bean that fastjson fills from the user-info reply and writes back as the stored user JSON.
 * JSON keys are matched to the getter and setter names, so renaming an accessor changes the key it
 * reads and writes.
 */
package com.velretix.contacts.helper.login;

/**
 * The user of /api/user/userInfo. isVip 1 is a member; expirationDate is "yyyy-MM-dd HH:mm:ss".
 */
public class User {
    private String avatar;
    private String sex;
    private String mobileNumber;
    private String nickName;
    /**
     * Kept as the server's text; nothing here parses or compares it.
     */
    private String expirationDate;
    private String loginType;
    /**
     * Defaults to 0 when the key is missing, so a new User, or a reply without this key, reads as
     * not a member.
     */
    private int isVip;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }
}
