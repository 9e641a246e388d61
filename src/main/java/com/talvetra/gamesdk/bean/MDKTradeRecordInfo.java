/*
 * Records one purchase as a serializable value object: order number, product id and name, trade
 * time and state as strings, an item count and a total paid amount. Setters store values as given,
 * with no parsing, range checks or consistency check between count and total.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;

public class MDKTradeRecordInfo implements Serializable {

    /**
     * Fixed so stored or transmitted records stay readable when compatible fields change; changing
     * it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1482746372899863552L;
    /**
     * 全部商品的购买数量
     */
    private int tradeCount;

    /**
     * 用户自定义订单号
     */
    private String userTradeNo;

    /**
     * 商品id
     */
    private String productId;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 交易时间
     */
    private String tradeTime;

    /**
     * 交易状态
     */
    private String tradeState;

    /**
     * 本次交易支付总额
     */
    private double totalFee;

    /**
     * 商品数量
     */
    public int getTradeCount() {
        return tradeCount;
    }

    /**
     * 设置商品数量
     * @param tradeCount 商品数量
     */
    public void setTradeCount(int tradeCount) {
        this.tradeCount = tradeCount;
    }

    /**
     * 用户自定义订单号
     */
    public String getUserTradeNo() {
        return userTradeNo;
    }

    /**
     * 设置用户自定义订单号
     * @param userTradeNo 用户自定义订单号
     */
    public void setUserTradeNo(String userTradeNo) {
        this.userTradeNo = userTradeNo;
    }

    /**
     * 商品id
     */
    public String getProductId() {
        return productId;
    }
    /**
     * 设置商品id
     * @param productId id
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * 商品名称
     */
    public String getProductName() {
        return productName;
    }

    /**
     * 设置商品名称
     * @param productName 商品名
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * 交易时间
     */
    public String getTradeTime() {
        return tradeTime;
    }
    /**
     * 设置交易时间
     * @param tradeTime 交易时间
     */
    public void setTradeTime(String tradeTime) {
        // Stored and returned exactly as set; no date format is imposed or checked.
        this.tradeTime = tradeTime;
    }

    /**
     * 交易状态
     */
    public String getTradeState() {
        return tradeState;
    }

    /**
     * 设置交易状态
     * @param tradeState 交易状态
     */
    public void setTradeState(String tradeState) {
        // Free text; no set of allowed states is enforced here.
        this.tradeState = tradeState;
    }

    /**
     * 本次交易支付总额
     */
    public double getTotalFee() {
        return totalFee;
    }

    /**
     * 设置本次交易支付总额
     * @param totalFee 总价额
     */
    public void setTotalFee(double totalFee) {
        // Kept as a double with no currency or scale fixed here, so an amount such as 0.1 is
        // stored as the nearest binary fraction rather than exactly.
        this.totalFee = totalFee;
    }

}
