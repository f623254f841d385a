/*
 * Area list reply; each nested AreaInfo pairs a Long id with a display name.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

public class QueryAreaOut extends BaseOut {
    public List<AreaInfo> areaInfos;

    public static class AreaInfo {
        public Long id;
        public String name;
    }
}
