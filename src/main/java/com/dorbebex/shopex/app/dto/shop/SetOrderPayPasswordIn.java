/*
 * Request carrying a user id and the new payment password as strings.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class SetOrderPayPasswordIn extends BaseIn {
    public String userId;
    public String newPassword;
}
