/*
 * Business-card reply: photo, name, sn, position, phone, channel name and member person id, all as
 * strings.
 */
package com.dorbebex.shopex.app.dto.channel;

import com.dorbebex.shopex.app.dto.BaseOut;

public class QueryChannelPersonBusinessCardOut extends BaseOut {
    public String photo;
    public String name;
    public String sn;
    public String position;
    public String phone;
    public String channelName;
    public String memberPersonId;
}
