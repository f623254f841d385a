/*
 * One staff row; the staff adapter shows isEnabled as its button label.
 */
package com.dorbebex.shopex.app.dto.shop.bean;

public class ShopPersonInfo {
    public String id;
    public String isEnabled;
    public String name;
    public String phone;
}
