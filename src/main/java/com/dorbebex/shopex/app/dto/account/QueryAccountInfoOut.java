/*
 * Reply carrying an account's username, mobile number and email as strings.
 */
package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseOut;

public class QueryAccountInfoOut extends BaseOut {
    public String username;
    public String mobileNum;
    public String email;
}
