/*
 * Paged score-record request carrying account id, operator id and action, plus page size and
 * number.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class QueryShopScoreListIn extends BaseIn {
    public String accountId;
    public String operatorId;
    public String action;
    public Integer pageSize;
    public Integer pageNumber;
}
