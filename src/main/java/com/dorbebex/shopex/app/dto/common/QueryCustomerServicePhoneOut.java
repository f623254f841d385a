/*
 * Reply carrying the customer-service phone number as one string.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

public class QueryCustomerServicePhoneOut extends BaseOut {
    public String customerServicePhone;
}
