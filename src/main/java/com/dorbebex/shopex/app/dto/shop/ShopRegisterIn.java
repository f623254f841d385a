/*
 * Shop registration request carrying account, company, license and identity-card data for Bean
 * Validation. Each upload comes as a pair of fields, the image value and its id, and both must be
 * present. Fields without @NotNull, such as email and contactPhone, may be left null.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.hibernate.validator.constraints.Length;

public class ShopRegisterIn extends BaseIn {
	
	@NotNull(message = "请填写用户名")
	@Pattern(message = "非法字符", regexp = "^[0-9a-z_A-Z\\u4e00-\\u9fa5]+$")
	@Length(max = 20, min = 4, message = "最小长度为4，最大程度为20")
	public String username;
	
	/**  联系人手机号   */
	@NotNull(message = "请填写手机号")
	@Length(max=11,min=11,message = "请正确填写手机号")
	public String mobilePhone;
	
	@NotNull(message = "请填写密码")
	@Pattern(message = "非法字符", regexp = "^[^\\s&\\\"<>]+$")
	@Length(max=20,min=4,message = "最小长度为4，最大程度为20")
	public String password;
	
	@NotNull(message = "请填写单位名称")
	public String companyName;
	
	@NotNull(message = "请填写联系人")
	public String contactName;
	
	public String email;
	
	@NotNull(message = "请选择经营范围")
	public String scopeId;
	
	@NotNull(message = "请输入经营范围")
	public String scopeType;
	
	@NotNull(message = "请上传营业执照")
	public String businessLicensePhotoId;
	
	@NotNull(message = "请上传营业执照")
	public String businessLicensePhoto;
	
	/**
	 * Only digits are allowed and no length is enforced; 9123A fails.
	 */
	@NotNull(message = "请填写营业执照编号")
	@Pattern(message = "非法字符", regexp = "^[0-9]*$")
	public String businessLicenseCode;
	
	/**
	 * Optional, but when sent it must be exactly 11 characters, unlike mobilePhone, which is
	 * required.
	 */
	@Length(max = 11, min = 11, message = "请正确填写手机号")
	public String contactPhone;
	
	@NotNull(message = "请填写地址")
	public String address;
	
	/**
	 * Same rule as the staff forms: 15 or 18 digits, or 17 digits ending in X or x.
	 */
	@NotNull(message = "请填写身份证")
	@Pattern(message = "请填写正确身份证号", regexp = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")
	public String idCard;
	
	@NotNull(message = "请上传身份证正面")
	public String idCardFront;
	
	@NotNull(message = "请上传身份证正面")
	public String idCardFrontId;
	
	@NotNull(message = "请上传身份证背面")
	public String idCardBack;
	
	@NotNull(message = "请上传身份证背面")
	public String idCardBackId;
	
	@NotNull(message = "请选择实体店区域")
	public String companyAreaId;
	
	@NotNull(message = "请填写企业法人")
	public String legalPersonName;
	
	@NotNull(message = "请选择是否为连锁店")
	public String enterpriseType;
	
	@NotNull(message = "请选择是否为总店")
	public String isMaster;
	

}
