/*
 * Shorter shop registration request without the license and identity-card uploads of
 * ShopRegisterIn. The password keeps the character rule but has no length bound, contactPhone is
 * unchecked, and email is optional but, when sent, must pass @Email.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.Length;

public class ShopRegisterV2In extends BaseIn {
	
	/**
	 * Letters, digits, underscore and Chinese characters in the range 4e00 to 9fa5 only, 4 to 20
	 * long; ab_1 passes, a b fails.
	 */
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
	public String password;
	
	@NotNull(message = "请填写单位名称")
	public String companyName;
	
	@NotNull(message = "请填写联系人")
	public String contactName;
	
	public String contactPhone;
	
	@Email(message = "请正确填写邮箱")
	public String email;
	
	@NotNull(message = "请选择经营范围")
	public String scopeId;
	
	@NotNull(message = "请输入经营范围")
	public String scopeType;
	
	@NotNull(message = "请填写地址")
	public String address;
	
	@NotNull(message = "请选择实体店区域")
	public String companyAreaId;
	
	@NotNull(message = "请选择是否为连锁店")
	public String enterpriseType;
	
	@NotNull(message = "请选择是否为总店")
	public String isMaster;
	

}
