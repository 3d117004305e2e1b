/*
 * Unchecked exception raised by BaseCommandHandler when the aggregate's scope is not among the
 * caller's scope ids.
 */
package com.yn.supplier.common.exception;

public class UnauthorizedCrossingAccessOfScopeException extends RuntimeException {

    private static final String DEFAULT_MESSAGE = "未授权的跨数据域访问";

    public UnauthorizedCrossingAccessOfScopeException() {
        this(DEFAULT_MESSAGE);
    }

    public UnauthorizedCrossingAccessOfScopeException(String message) {
        super(message);
    }
}
