/*
 * Reply returning a mobile phone number and a captcha, both as strings.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

public class SendPhoneCaptchaByUsernameOut extends BaseOut {
    public String mobilePhone;
    public String captcha;
}
