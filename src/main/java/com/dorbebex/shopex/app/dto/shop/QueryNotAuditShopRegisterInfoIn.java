/*
 * Request carrying an account id and an audit flag, both as strings.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class QueryNotAuditShopRegisterInfoIn extends BaseIn {
    public String accountId;
    public String auditFlag;
}
