/*
 * Summary request keyed by a single String account id.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class QueryShopSummaryInfoIn extends BaseIn {
    public String accountId;
}
