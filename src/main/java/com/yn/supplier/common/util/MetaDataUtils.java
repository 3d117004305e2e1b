/*
 * Reads tenant and scope values from message metadata under the key names in TenantConsts and
 * ScopeConsts, returning null when a key is absent.
 */
package com.yn.supplier.common.util;

import static com.yn.supplier.common.consts.ScopeConsts.SCOPE_ID;
import static com.yn.supplier.common.consts.ScopeConsts.SCOPE_IDS;
import static com.yn.supplier.common.consts.TenantConsts.TENANT_ID;

import java.util.Collection;

import org.axonframework.messaging.MetaData;

public class MetaDataUtils {

    /**
     * Any non-null value goes through toString, so a non-String id comes back in its string form.
     */
    public static String getTenantId(MetaData metaData) {
        var value = metaData.get(TENANT_ID);
        return value == null ? null : value.toString();
    }

    public static String getScopeId(MetaData metaData) {
        var value = metaData.get(SCOPE_ID);
        return value == null ? null : value.toString();
    }

    /**
     * The cast checks only that the value is a Collection; element types are not checked here.
     */
    @SuppressWarnings("unchecked")
    public static Collection<String> getScopeIds(MetaData metaData) {
        var value = metaData.get(SCOPE_IDS);
        return value == null ? null : (Collection<String>) value;
    }

}
