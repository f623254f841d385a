/*
 * Carries order, buyer, shop and status values for an order-details response as public String
 * fields; nothing here formats or validates them, so callers fill and read each field directly.
 */
package com.dorbebex.shopex.app.dto.portal;

import com.dorbebex.shopex.app.dto.BaseOut;

public class DetailsPageOut extends BaseOut{
	public String orderId;
	public String dingNumber;
	public String orderItemId;
	public String orderDate;
	public String name;
	public String mobile;
	public String shopname;
	public String imgUrl;
	public String shopNum;
	public String address;
	public String shopMonye;
	public String orderStatus;
	public String uditinghuan;
	public String uditingTui;
	public String shouhuo;
	public String chakan;
	public String huanhuoWuliu;
	public String fukuan;
	public String fukuanMoney;
	public String pingjia;
	public String fullAreaName;
	public String jujuestart;
}
