/*
 * Login request: credentials, a numeric login type, platform and mobile type, a push token, and
 * nested device details such as IMEI, IMSI, OS name and version, and app version.
 */
package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseIn;

public class LoginIn extends BaseIn {
    public Integer loginType;
    public String username;
    public String password;
    public Integer platform;
    public Integer mobileType;
    public String pushToken;
    public MobileInfo mobileInfo;

    public static class MobileInfo {
        public String imei;
        public String imsi;
        public String osName;
        public String osVersion;
        public String appVersion;
    }
}
