/*
 * Version-check request carrying the client's platform and source as strings.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseIn;

public class CheckClientVersionIn extends BaseIn {
    public String platform;
    public String source;
}
