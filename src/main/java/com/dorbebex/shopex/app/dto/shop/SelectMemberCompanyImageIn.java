/*
 * Request keyed by a single String user id and nothing else.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class SelectMemberCompanyImageIn extends BaseIn {
    public String userId;
}
