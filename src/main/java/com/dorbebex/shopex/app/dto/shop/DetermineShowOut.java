/*
 * Reply carrying auditView and companyId strings alongside the inherited status fields.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class DetermineShowOut extends BaseOut {
    public String auditView;
    public String companyId;
}
