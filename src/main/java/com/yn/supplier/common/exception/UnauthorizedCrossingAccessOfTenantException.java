/*
 * Unchecked exception raised by BaseCommandHandler when a non-blank caller tenant differs from the
 * aggregate's tenant.
 */
package com.yn.supplier.common.exception;

public class UnauthorizedCrossingAccessOfTenantException extends RuntimeException {

    private static final String DEFAULT_MESSAGE = "未授权的跨租户访问";

    public UnauthorizedCrossingAccessOfTenantException() {
        this(DEFAULT_MESSAGE);
    }

    public UnauthorizedCrossingAccessOfTenantException(String message) {
        super(message);
    }
}
