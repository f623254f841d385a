/*
 * Score-transfer request: account, recipient name and phone, score amount and payment password,
 * all strings.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class ShopGiveScoreIn extends BaseIn {
    public String accountId;
    public String name;
    public String phone;
    public String pushScore;
    public String payPassword;
}
