/*
 * Reply carrying the invitation code as a single string.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class SelectInvitationcodeOut extends BaseOut {
    public String code;
}
