/*
 * Reply listing quota values as strings, in a field whose name starts uppercase.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

public class QueryScoreSaleNumberQuotaInfoOut extends BaseOut {
    public List<String> ScoreSaleNumberQuota;
}
