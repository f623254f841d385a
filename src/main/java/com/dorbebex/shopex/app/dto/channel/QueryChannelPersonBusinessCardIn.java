/*
 * Request naming the caller's account id and the account id being queried.
 */
package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseIn;

public class QueryChannelPersonBusinessCardIn extends BaseIn {
    public String accountId;
    public String queryAccountId;
}
