/*
 * One page of shop messages plus the total page count; each nested ShopMessageInfo holds id,
 * title, body, send date and a read flag, all as strings.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

public class QueryShopMessageListOut extends BaseOut {
    public Long totalPage;
    public List<ShopMessageInfo> content;

    public static class ShopMessageInfo {
        public String messageId;
        public String title;
        public String content;
        public String sendDate;
        public String isRead;
    }
}
