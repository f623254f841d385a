/*
 * One page of ShopPersonInfo rows with both the total page count and the total row count.
 */
package com.dorbebex.shopex.app.dto.shop;

import com.dorbebex.shopex.app.dto.BaseOut;
import com.dorbebex.shopex.app.dto.shop.bean.ShopPersonInfo;

import java.util.List;

public class QueryShopPersonListOut extends BaseOut {
    public Long totalPage;
    public Long total;
    public List<ShopPersonInfo> content;
}
