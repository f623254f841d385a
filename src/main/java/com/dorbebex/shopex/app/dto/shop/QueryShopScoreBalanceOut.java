/*
 * Reply carrying the remaining score as a single string.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class QueryShopScoreBalanceOut extends BaseOut {
    public String restScore;
}
