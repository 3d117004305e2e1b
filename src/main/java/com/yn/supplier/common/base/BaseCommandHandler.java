/*
 * Authorization helpers for command handlers. They read the caller's tenant id and scope ids from
 * message metadata, compare them with the tenant and scope stored on a BaseAggregate, and throw a
 * dedicated runtime exception on a mismatch.
 */
package com.yn.supplier.common.base;

import com.yn.supplier.common.exception.UnauthorizedCrossingAccessOfScopeException;
import com.yn.supplier.common.exception.UnauthorizedCrossingAccessOfTenantException;
import com.yn.supplier.common.util.MetaDataUtils;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.axonframework.commandhandling.model.Aggregate;
import org.axonframework.messaging.MetaData;
import org.springframework.util.CollectionUtils;

public abstract class BaseCommandHandler {

    protected String getTenantId(MetaData metaData) {
        return MetaDataUtils.getTenantId(metaData);
    }

    protected Collection<String> getScopeIds(MetaData metaData) {
        return MetaDataUtils.getScopeIds(metaData);
    }

    /**
     * Tenant is checked before scope, so when both differ the tenant exception is the one raised.
     */
    protected void checkAuthorization(Aggregate<? extends BaseAggregate> aggregate, MetaData metaData) {
        this.checkAuthorizationOfTenant(aggregate, metaData);
        this.checkAuthorizationOfScope(aggregate, metaData);
    }

    protected void checkTenant(Aggregate<? extends BaseAggregate> aggregate, MetaData metaData) {
        this.checkAuthorizationOfTenant(aggregate, metaData);
    }

    /**
     * A blank caller tenant skips the check entirely. Otherwise an exact, null-safe match is
     * required, so caller "t1" against aggregate "t2" or against null throws.
     */
    protected void checkAuthorizationOfTenant(Aggregate<? extends BaseAggregate> aggregate, MetaData metaData) {
        String tenantIdOfUser = this.getTenantId(metaData);
        String tenantIdOfAggregate = aggregate.invoke(BaseAggregate::getTenantId);

        if (StringUtils.isNotBlank(tenantIdOfUser) && !StringUtils.equals(tenantIdOfUser, tenantIdOfAggregate)) {
            throw new UnauthorizedCrossingAccessOfTenantException();
        }
    }

    /**
     * A null or empty scope list means no scope restriction. Otherwise the aggregate's scope must
     * be in the list, so ["a","b"] allows "a" and rejects "c".
     */
    protected void checkAuthorizationOfScope(Aggregate<? extends BaseAggregate> aggregate, MetaData metaData) {
        Collection<String> scopeIdsOfUser = this.getScopeIds(metaData);
        String scopeIdOfAggregate = aggregate.invoke(BaseAggregate::getScopeId);

        if (CollectionUtils.isEmpty(scopeIdsOfUser) || scopeIdsOfUser.contains(scopeIdOfAggregate)) {
            return;
        }

        throw new UnauthorizedCrossingAccessOfScopeException();
    }
}
