/*
 * Request body for adding a staff account to a shop, checked by Bean Validation annotations before
 * use. Each @NotNull field is required. The @Pattern, @Size and @Email checks skip null, so email
 * is optional but must be well formed when sent.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.Email;

public class AddShopPersonIn extends BaseIn{
    
	@NotNull(message = "缺少用户ID")
	public String accountId;

	@NotNull(message = "请上传头像照片")
	public String photo;

	@NotNull(message = "请上传头像照片")
	public String photoId;

	@NotNull(message = "请填写用户名")
	@Pattern(message = "用户名非法字符", regexp = "^[0-9a-z_A-Z\\u4e00-\\u9fa5]+$")
	@Size(max=20,min=4,message = "用户名最小长度为4,最大程度为20")
	public String username;
	
	/**
	 * Rejects whitespace, ampersand, double quote and angle brackets; for example abc<12 fails,
	 * while abc_12 passes both checks.
	 */
	@NotNull(message = "请填写密码")
	@Pattern(message = "密码非法字符", regexp = "^[^\\s&\\\"<>]+$")
	@Size(max=16,min=6,message = "密码最小长度为6,最大程度为16")
	public String password;
	
	@NotNull(message = "请填写员工姓名")
	@Pattern(message = "请输入长度2-4的中文员工姓名", regexp = "^[\\u4e00-\\u9fa5]{2,4}$")
	@Size(max=4,min=2,message = "请输入长度2-4的中文员工姓名")
	public String name;
	
	@NotNull(message = "请填写联系电话")
	@Size(max=11,min=11,message = "请正确填写联系电话11位")
	public String phone;
	
	@Email(message = "请正确填写邮箱")
	public String email;
	
	@NotNull(message = "请填写生日")
	public String birthday;
	
	@NotNull(message = "请填写性别")
	public String gender;
	
	@NotNull(message = "请填写地址")
	public String address;
	
	/**
	 * Accepts 15 digits, 18 digits, or 17 digits followed by X or x.
	 */
	@NotNull(message = "请填写身份证号")
	@Pattern(message = "请填写正确身份证号", regexp = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")
	public String idCard;
	
	@NotNull(message = "请填写岗位")
	@Size(max=20,min=2,message = "岗位最小长度为2,最大程度为20")
	public String jobs;
}
