/*
 * Balance request keyed by a single String account id.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class QueryShopScoreBalanceIn extends BaseIn {
    public String accountId;
}
