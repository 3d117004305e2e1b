package com.yn.supplier.common.util;

import static com.yn.supplier.common.consts.ScopeConsts.SCOPE_ID;
import static com.yn.supplier.common.consts.ScopeConsts.SCOPE_IDS;
import static com.yn.supplier.common.consts.TenantConsts.TENANT_ID;

import java.util.Collection;

import org.axonframework.messaging.MetaData;

public class MetaDataUtils {

    public static String getTenantId(MetaData metaData) {
        var o = metaData.get(TENANT_ID);
        return o == null ? null : o.toString();
    }

    public static String getScopeId(MetaData metaData) {
        var o = metaData.get(SCOPE_ID);
        return o == null ? null : o.toString();
    }

    @SuppressWarnings("unchecked")
    public static Collection<String> getScopeIds(MetaData metaData) {
        var o = metaData.get(SCOPE_IDS);
        return o == null ? null : (Collection<String>) o;
    }

}
