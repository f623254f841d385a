/*
 * Invitation-code request keyed by a single String user id.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class SelectInvitationcodeIn extends BaseIn {
    public String userId;
}
