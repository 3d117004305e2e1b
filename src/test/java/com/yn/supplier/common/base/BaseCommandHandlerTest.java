/*
 * Tests how tenant and scope pass from Axon message metadata into aggregates and events, and how
 * the handler's two checks compare a command's metadata with the aggregate's tenant and scope. One
 * aggregate, owned by tenant t1 and scope s1, is built per test instance and wrapped by Axon so
 * that its getters can be called through invoke. checkAuthorization tests both tenant and scope
 * and refuses each mismatch with its own exception. checkTenant tests the tenant alone.
 */
package com.yn.supplier.common.base;

import static com.yn.supplier.common.consts.ScopeConsts.SCOPE_ID;
import static com.yn.supplier.common.consts.ScopeConsts.SCOPE_IDS;
import static com.yn.supplier.common.consts.TenantConsts.TENANT_ID;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.yn.supplier.common.exception.UnauthorizedCrossingAccessOfScopeException;
import com.yn.supplier.common.exception.UnauthorizedCrossingAccessOfTenantException;
import com.yn.supplier.common.util.MetaDataUtils;

import java.util.List;

import org.axonframework.commandhandling.model.Aggregate;
import org.axonframework.commandhandling.model.inspection.AnnotatedAggregate;
import org.axonframework.commandhandling.model.inspection.AnnotatedAggregateMetaModelFactory;
import org.axonframework.messaging.MetaData;
import org.junit.jupiter.api.Test;

class BaseCommandHandlerTest {

    /**
     * A minimal aggregate whose only state is what applyDataFromMetaData copies from the metadata
     * it is built with.
     */
    static class Supplier extends BaseAggregate {
        Supplier(MetaData metaData) {
            applyDataFromMetaData(metaData);
        }
    }

    static class SupplierCreatedEvent extends BaseCreatedEvent {
    }

    /**
     * An empty anonymous subclass is enough here, because only the inherited check methods are
     * called.
     */
    private final BaseCommandHandler handler = new BaseCommandHandler() {
    };

    /**
     * The aggregate belongs to tenant t1 and scope s1, and every check below compares against
     * these two values.
     */
    private final Aggregate<Supplier> aggregate = AnnotatedAggregate.initialize(
            new Supplier(MetaData.with(TENANT_ID, "t1").and(SCOPE_ID, "s1")),
            AnnotatedAggregateMetaModelFactory.inspectAggregate(Supplier.class), null);

    @Test
    void tenantAndScopeFromMetaData() {
        var metaData = MetaData.with(TENANT_ID, "t1").and(SCOPE_ID, "s1").and(SCOPE_IDS, List.of("s1", "s2"));
        var event = new SupplierCreatedEvent();
        event.applyDataFromMetaData(metaData);

        assertEquals("t1", aggregate.invoke(BaseAggregate::getTenantId));
        assertEquals("s1", aggregate.invoke(BaseAggregate::getScopeId));
        assertEquals("t1", event.getTenantId());
        assertEquals("s1", event.getScopeId());
        assertEquals(List.of("s1", "s2"), MetaDataUtils.getScopeIds(metaData));
        // For each of the three readers, a missing key gives null rather than an exception.
        assertNull(MetaDataUtils.getTenantId(MetaData.emptyInstance()));
        assertNull(MetaDataUtils.getScopeId(MetaData.emptyInstance()));
        assertNull(MetaDataUtils.getScopeIds(MetaData.emptyInstance()));
    }

    @Test
    void checkAuthorizationRefusesAnotherTenantOrScope() {
        // This passes because the user's scope list contains s1 among other scopes; the list does
        // not have to be exactly s1.
        assertDoesNotThrow(() -> handler.checkAuthorization(aggregate,
                MetaData.with(TENANT_ID, "t1").and(SCOPE_IDS, List.of("s0", "s1"))));
        assertThrows(UnauthorizedCrossingAccessOfTenantException.class, () -> handler.checkAuthorization(aggregate,
                MetaData.with(TENANT_ID, "t2").and(SCOPE_IDS, List.of("s1"))));
        // The tenant is the same, but s1 is absent from the scope list, so the scope check refuses
        // the command.
        assertThrows(UnauthorizedCrossingAccessOfScopeException.class, () -> handler.checkAuthorization(aggregate,
                MetaData.with(TENANT_ID, "t1").and(SCOPE_IDS, List.of("s2"))));
    }

    @Test
    void checkAuthorizationPassesUsersWithoutTenantOrScopes() {
        // Metadata without a tenant, or without scope ids, skips that comparison instead of
        // failing it.
        assertDoesNotThrow(() -> handler.checkAuthorization(aggregate, MetaData.with(SCOPE_IDS, List.of("s1"))));
        assertDoesNotThrow(() -> handler.checkAuthorization(aggregate, MetaData.with(TENANT_ID, "t1")));
    }

    @Test
    void checkTenantRefusesAnotherTenantOnly() {
        // Scope s2 would fail checkAuthorization, but checkTenant accepts it because it ignores
        // scopes.
        assertDoesNotThrow(() -> handler.checkTenant(aggregate,
                MetaData.with(TENANT_ID, "t1").and(SCOPE_IDS, List.of("s2"))));
        assertThrows(UnauthorizedCrossingAccessOfTenantException.class, () -> handler.checkTenant(aggregate,
                MetaData.with(TENANT_ID, "t2")));
    }
}
