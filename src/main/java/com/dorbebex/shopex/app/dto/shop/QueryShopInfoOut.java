/*
 * Shop info reply: company name, scope name, shop id and an isBind flag string.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class QueryShopInfoOut extends BaseOut {
    public String companyName;
    public String scopeName;
    public String shopId;
    public String isBind;
}
