/*
 * Registration reply with only the inherited status and message fields.
 */
package com.dorbebex.shopex.app.dto.account;

import com.dorbebex.shopex.app.dto.BaseOut;

public class RegisterOut extends BaseOut {
}
