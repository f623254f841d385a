/*
 * Summary reply: a warning text and bought, pushed and remaining scores, all strings.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class QueryShopSummaryInfoOut extends BaseOut {
    public String warning;
    public String buyScore;
    public String pushScore;
    public String restScore;
}
