/*
 * Captcha request addressed by username, with an Integer time value.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseIn;

public class SendPhoneCaptchaByUsernameIn extends BaseIn {
    public String username;
    public Integer time;
}
