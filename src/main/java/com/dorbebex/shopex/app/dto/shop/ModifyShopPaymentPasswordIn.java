/*
 * Request for changing a shop's payment password; both passwords must be 4 to 20 ASCII letters or
 * digits, so pay88 passes but pay-88 or a Chinese character fails.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class ModifyShopPaymentPasswordIn extends BaseIn{
    
	@NotNull(message = "请登录用户")
	public Long accountId;

	@NotNull(message = "请填写支付密码")
	@Pattern(message = "非法字符", regexp = "^[a-zA-Z0-9]+$")
	@Size(max=20,min=4,message = "支付密码最小长度为4，支付密码最大程度为20")
	public String newPassword;
	
	@NotNull(message = "请填写支付密码")
	@Pattern(message = "非法字符", regexp = "^[a-zA-Z0-9]+$")
	@Size(max=20,min=4,message = "密码最小长度为4，密码最大程度为20")
	public String oldPassword;
	
}
