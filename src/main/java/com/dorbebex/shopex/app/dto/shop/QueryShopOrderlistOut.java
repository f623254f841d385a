/*
 * One page of ShopOrderInfo rows with the total page count held as a Long.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;
import com.dorbebex.shopex.app.dto.shop.bean.ShopOrderInfo;

import java.util.List;

public class QueryShopOrderlistOut extends BaseOut {
    public Long totalPage;
    public List<ShopOrderInfo> content;
}
