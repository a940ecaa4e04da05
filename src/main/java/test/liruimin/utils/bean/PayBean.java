/*
 * Holds one membership package: the fields from the reply plus a local selection flag.
 */
package test.liruimin.utils.bean;

import java.math.BigDecimal;

/**
 * 会员套餐，后台 /api/universal/getVipPackage 返回 {id, title, content, price, days}；check 为界面上的选中状态。
 */
public class PayBean {
    private int id;
    private String title;
    private String content;
    /**
     * Read through getPriceDecimal but written through setPrice. Serializers that go by getter
     * names see it as priceDecimal, while parsing by setter name still fills price.
     */
    private BigDecimal price;
    private int days;
    /**
     * Starts false for every parsed package and changes only when code calls setCheck.
     */
    private boolean check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public BigDecimal getPriceDecimal() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
