/*
 * One score record: operator, score and date-time, all held as strings.
 */
package com.dorbebex.shopex.app.dto.shop.bean;

public class ShopScoreInfo {
    public String operator;
    public String score;
    public String dateTime;
}
