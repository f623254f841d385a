/*
 * Captcha request addressed by phone number, with an Integer time value.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseIn;

public class SendPhoneCaptchaIn extends BaseIn {
    public String phoneNumber;
    public Integer time;
}
