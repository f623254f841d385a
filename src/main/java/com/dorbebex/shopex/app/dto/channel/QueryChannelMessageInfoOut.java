/*
 * Reply type adding nothing to the inherited status and message.
 */
package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

public class QueryChannelMessageInfoOut extends BaseOut {
}
