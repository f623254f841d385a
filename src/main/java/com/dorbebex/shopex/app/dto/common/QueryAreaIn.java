/*
 * Area query request keyed by a single Long parent area id.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseIn;

public class QueryAreaIn extends BaseIn {
    public Long parentId;
}
