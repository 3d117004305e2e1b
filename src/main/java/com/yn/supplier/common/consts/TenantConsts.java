/*
 * Metadata key name for the tenant id, read by MetaDataUtils.
 */
package com.yn.supplier.common.consts;

public class TenantConsts {
    public static final String TENANT_ID = "tenantId";
}
