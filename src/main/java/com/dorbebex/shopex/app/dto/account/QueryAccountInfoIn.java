/*
 * Request holding one account id, typed Long here rather than String.
 */
package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseIn;

public class QueryAccountInfoIn extends BaseIn {
    public Long accountId;
}
