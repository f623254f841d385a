/*
 * Individual registration request checked by Bean Validation; it needs a username, a password, an
 * 11-digit mobile number and a phone captcha, while companyAreaId and phone carry no constraint.
 */
package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseIn;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.Email;

/**
 * 注册
 */
public class RegisterPersonIn extends BaseIn {
    public String companyAreaId;
    @Email(message = "请正确填写邮箱")
    public String email;
    @NotNull(message = "请填写手机号")
    @Pattern(regexp = "^[0-9]*$", message = "请正确填写手机号")
    @Size(min = 11, max = 11, message = "手机号应为11位")
    public String mobilePhone;
    @NotNull(message = "请填写密码")
    @Pattern(regexp = "^[a-zA-Z0-9]+$", message = "密码非法字符")
    @Size(min = 6, max = 16, message = "密码最小长度为6，密码最大程度为16")
    public String password;
    public String phone;
    @NotNull(message = "请填写手机验证码")
    public String phoneCaptcha;
    @NotNull(message = "请填写用户名")
    @Pattern(regexp = "^[a-zA-Z0-9]+$", message = "用户名只允许字母或数字")
    @Size(min = 4, max = 20, message = "用户名最小长度为4，用户名最大长度为20")
    public String username;
}
