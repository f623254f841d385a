/*
 * Binding request carrying account, person and shop ids as strings.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class ScanBindingPersonIn extends BaseIn {
    public String accountId;
    public String personId;
    public String shopId;
}
