/*
 * Request carrying an account id, a person id, and daily and single score limits, all strings.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class SetShopPersonScoreThresholdIn extends BaseIn {
    public String accountId;
    public String id;
    public String maxDayScores;
    public String maxSingleScores;
}
