/*
 * One order row: sn, amount, creation date, payment and order status, and payUrl.
 */
package com.dorbebex.shopex.app.dto.shop.bean;

public class ShopOrderInfo {
    public String sn;
    public String amount;
    public String createDate;
    public String paymentStatus;
    public String orderStatus;
    public String payUrl;
}
