/*
 * Base state for aggregates: a tenant id and a scope id taken from message metadata, which
 * BaseCommandHandler later compares with the caller's metadata.
 */
package com.yn.supplier.common.base;

import com.yn.supplier.common.util.MetaDataUtils;

import java.io.Serializable;

import org.axonframework.messaging.MetaData;

public abstract class BaseAggregate implements Serializable {

    private String tenantId;
    private String scopeId;

    /**
     * Reads only the single scopeId key, not scopeIds. Missing keys set the fields to null, and a
     * null tenant then fails any non-blank caller tenant check.
     */
    protected void applyDataFromMetaData(MetaData metaData) {
        this.setTenantId(MetaDataUtils.getTenantId(metaData));
        this.setScopeId(MetaDataUtils.getScopeId(metaData));
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }
}
