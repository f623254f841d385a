/*
 * Request for editing an existing shop staff record, found by the required id field, with the same
 * field checks as AddShopPersonIn except where noted.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.Length;

public class ModifyShopPersonIn extends BaseIn{
    
	@NotNull(message = "缺少用户ID")
	public String accountId;

	@NotNull(message = "请上传照片")
	public String photo;
	
	@NotNull(message = "请上传照片")
	public String photoId;
	
	@NotNull(message = "请填写姓名")
	@Pattern(message = "请输入长度2-4的中文", regexp = "^[\\u4e00-\\u9fa5]{2,4}$")
	@Length(max=4,min=2,message = "请输入长度2-4的中文")
	public String name;
	
	@Pattern(message = "非法字符", regexp = "^[^\\s&\\\"<>]+$")
	@Length(max=16,min=6,message = "最小长度为6,最大程度为16")
	public String password;
	
	@NotNull(message = "请填写性别")
	public String gender;
	
	/**
	 * Only the length of exactly 11 characters is checked, not that they are digits.
	 */
	@NotNull(message = "请填写手机号")
	@Length(max=11,min=11,message = "请正确填写手机号11位")
	public String phone;
	
	@Email(message = "请正确填写邮箱")
	public String email;
	
	@NotNull(message = "请填写生日")
	@Length(max=20,min=4,message = "最小长度为4,最大程度为20")
	public String birthday;
	
	@NotNull(message = "请填写地址")
	public String address;
	
	@NotNull(message = "请填写身份证号")
	@Pattern(message = "请填写正确身份证号", regexp = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")
	public String idCard;
	
	@NotNull(message = "请填写岗位")
	@Length(max=20,min=2,message = "最小长度为2,最大程度为20")
	public String jobs;
	
	@NotNull(message = "输入员工id")
	public String id;
}
