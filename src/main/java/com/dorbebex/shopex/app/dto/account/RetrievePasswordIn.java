/*
 * Password-recovery request: username, mobile phone, the captcha sent to it, and the new password.
 */
package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseIn;

public class RetrievePasswordIn extends BaseIn {
    public String username;
    public String mobilePhone;
    public String phoneCaptcha;
    public String password;
}
