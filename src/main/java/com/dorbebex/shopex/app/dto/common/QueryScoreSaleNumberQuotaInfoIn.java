/*
 * Request type with no parameters of its own beyond the base.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseIn;

public class QueryScoreSaleNumberQuotaInfoIn extends BaseIn {
}
