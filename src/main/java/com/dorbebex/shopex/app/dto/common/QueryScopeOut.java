/*
 * Scope list reply; each nested ScopeInfo pairs a Long scope id with its scope name.
 */
package com.dorbebex.shopex.app.dto.common;

import com.dorbebex.shopex.app.dto.BaseOut;

import java.util.List;

public class QueryScopeOut extends BaseOut {
    public List<ScopeInfo> scopeInfos;

    public static class ScopeInfo {
        public Long scopeId;
        public String scopeName;
    }
}
