/*
 * Metadata key names for a single scope id and for a scope id collection, both read by
 * MetaDataUtils.
 */
package com.yn.supplier.common.consts;

public class ScopeConsts {
    public static final String SCOPE_ID = "scopeId";
    public static final String SCOPE_IDS = "scopeIds";
}
