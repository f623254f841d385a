/*
 * Login response with exactly the same field names and types as LoginOut, a Long accountId
 * followed by String fields, so values map across one to one.
 */
package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseOut;

public class MobileLoginOut extends BaseOut {
    public Long accountId;
    public String areadId;
    public String linshi;
    public String roleId;
    public String username;
    public String imgurl;
    public String areaAll;
    public String memberLevelId;
    public String areadress;
    public String loginPassword;
    public String countname;
    public String orderPassword;
    public String points;
    public String userComplete;
    public String personId;
    public String shopIsEnabled;
    public String auditFlag;
    public String mobileNum;
}
