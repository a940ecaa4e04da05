/*
 * Immutable pairing of a benefit title with an int resource id for its icon, built only through
 * the constructor.
 */
package test.liruimin.utils.bean;

/**
 * 会员权益：标题和图标。
 */
public class VipDescBean {
    private String title;
    private int resId;

    public VipDescBean(String title, int resId) {
        this.title = title;
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }
}
