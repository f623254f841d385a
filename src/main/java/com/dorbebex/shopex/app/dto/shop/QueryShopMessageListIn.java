/*
 * Paged message-list request: account id, page size and page number.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class QueryShopMessageListIn extends BaseIn {
    public String accountId;
    public Integer pageSize;
    public Integer pageNumber;
}
