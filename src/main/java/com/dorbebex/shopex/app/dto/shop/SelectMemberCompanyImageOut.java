/*
 * Reply with auditView, shibai, jifen and content strings plus five image URLs, one field per slot
 * rather than a list.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class SelectMemberCompanyImageOut extends BaseOut {
    public String auditView;
    public String shibai;
    public String jifen;
    public String content;
    public String oneImageUrl;
    public String twoImageUrl;
    public String threeImageUrl;
    public String fourImageUrl;
    public String fiveImageUrl;
}
