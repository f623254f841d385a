/*
 * Resubmitted shop registration: contact data, area id and address, scope id and type, company and
 * legal-person details, and licence and ID-card photos each paired with an id. It mirrors the
 * audit reply but carries only one scope id and adds a separate contact phone.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class ShopResubmitRegisterInfoIn extends BaseIn {
    public String accountId;
    public String email;
    public String mobilePhone;
    public String contactName;
    public String contactPhone;
    public String companyAreaId;
    public String address;
    public String scopeId;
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
}
