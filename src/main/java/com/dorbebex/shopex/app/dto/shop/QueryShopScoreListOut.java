/*
 * One page of ShopScoreInfo records with the total page count held as a Long.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;
import com.dorbebex.shopex.app.dto.shop.bean.ShopScoreInfo;

import java.util.List;

public class QueryShopScoreListOut extends BaseOut {
    public Long totalPage;
    public List<ShopScoreInfo> content;
}
