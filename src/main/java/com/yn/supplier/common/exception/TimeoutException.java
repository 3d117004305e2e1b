/*
 * Unchecked exception for a timed-out operation. The no-argument form uses the fixed default
 * message; the others take a caller message and an optional cause.
 */
package com.yn.supplier.common.exception;

/**
 * 操作超时异常
 **/
public class TimeoutException extends RuntimeException {
    private static final String DEFAULT_MESSAGE = "操作超时，请刷新或查阅资源是否已存在";

    public TimeoutException() {
        this(DEFAULT_MESSAGE);
    }

    public TimeoutException(String message) {
        super(message);
    }

    public TimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
