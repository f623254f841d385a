/*
 * Request identified by one String user id and nothing else.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseIn;

public class DetermineShowIn extends BaseIn {
    public String userId;
}
