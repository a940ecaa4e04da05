/*
 * Mutable holder for a payment option's display name, an int resource value and a checked flag.
 * All three can be set together through the three-argument constructor or one at a time through
 * the setters.
 */
package test.liruimin.utils.bean;

public class PaymentBean {
    //支付名字
    private String name;
    //资源图片ID
    private int resId;
    private boolean isCheck;

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }


    public PaymentBean() {
    }

    public PaymentBean(String name, int resId, boolean isCheck) {
        this.name = name;
        this.resId = resId;
        this.isCheck = isCheck;
    }
}
