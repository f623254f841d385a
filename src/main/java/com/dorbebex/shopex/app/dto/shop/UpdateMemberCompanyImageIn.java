/*
 * Update request keyed by user id, carrying jifen and content plus five image slots, each a URL
 * with a matching name field that the select reply does not return.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class UpdateMemberCompanyImageIn extends BaseIn {
    public String userId;
    public String jifen;
    public String content;
    public String oneImageUrl;
    public String oneImageName;
    public String twoImageUrl;
    public String twoImageName;
    public String threeImageUrl;
    public String threeImageName;
    public String fourImageUrl;
    public String fourImageName;
    public String fiveImageUrl;
    public String fiveImageName;
}
