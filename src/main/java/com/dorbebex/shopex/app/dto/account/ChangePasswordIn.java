/*
 * Password-change request whose fields Bean Validation checks: the account id must be set and both
 * passwords must be letters or digits only.
 */
package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseIn;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

public class ChangePasswordIn extends BaseIn {
    @NotNull(message = "请登录用户")
    public Long accountId;
    @NotNull(message = "请填写密码")
    @Pattern(regexp = "^[a-zA-Z0-9]+$", message = "非法字符")
    @Size(min = 6, max = 16, message = "密码最小长度为6，密码最大程度为16")
    public String newPassword;
    /**
     * The old password allows 4 to 20 characters, wider than the new one's 6 to 16, so a
     * 5-character old password still passes.
     */
    @NotNull(message = "请填写密码")
    @Pattern(regexp = "^[a-zA-Z0-9]+$", message = "非法字符")
    @Size(min = 4, max = 20, message = "密码最小长度为4，密码最大程度为20")
    public String oldPassword;
}
