/*
 * Reply with no fields beyond the inherited status and message.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

public class ScanBindingPersonOut extends BaseOut {
}
