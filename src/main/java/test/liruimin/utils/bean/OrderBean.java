/*
 * Mutable holder for one order, filled field by field through setters; nothing here checks the
 * values.
 */
package test.liruimin.utils.bean;

import java.math.BigDecimal;

/**
 * 订单 {orderId, title, payPrice, createTime, status}；status 0 未支付，1 已支付。
 */
public class OrderBean {
    private String orderId;
    private String title;
    /**
     * BigDecimal keeps the paid amount exact, so a price such as 0.10 does not pick up binary
     * rounding.
     */
    private BigDecimal payPrice;
    /**
     * Kept as the received string and never parsed here.
     */
    private String createTime;
    /**
     * An int defaults to 0 until set, so an order whose status was never filled reads as unpaid.
     */
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BigDecimal getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(BigDecimal payPrice) {
        this.payPrice = payPrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
