/*
 * Registration details returned for one shop account: contact data, address with province, city
 * and county names plus area ids, two scope levels with their ids and type, company and
 * legal-person data, and licence and ID-card photo URLs each paired with an id. Every value is a
 * string, including ids and flags such as isMaster.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class QueryNotAuditShopRegisterInfoOut extends BaseOut {
    public String accountId;
    public String username;
    public String email;
    public String contactName;
    public String mobilePhone;
    public String address;
    public String provinceName;
    public String cityName;
    public String countyName;
    public String provinceId;
    public String cityId;
    public String companyAreaId;
    public String scopeOne;
    public String scopeTwo;
    public String scopeId;
    public String scopeIdTwo;
    public String scopeType;
    public String companyName;
    public String businessLicenseCode;
    public String legalPersonName;
    public String idCard;
    public String businessLicensePhoto;
    public String businessLicensePhotoId;
    public String idCardFront;
    public String idCardFrontId;
    public String idCardBack;
    public String idCardBackId;
    public String enterpriseType;
    public String isMaster;
    public String memo;
}
