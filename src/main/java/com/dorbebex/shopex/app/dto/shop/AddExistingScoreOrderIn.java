/*
 * Order request carrying an account id and a price string in the field productPric.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class AddExistingScoreOrderIn extends BaseIn {
    public String accountId;
    public String productPric;
}
