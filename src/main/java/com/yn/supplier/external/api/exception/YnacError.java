/*
 * Error codes for the external API: each constant pairs a numeric code string with a message,
 * which YnacErrorException puts into its text.
 */
package com.yn.supplier.external.api.exception;

public enum YnacError {

    YNAC_207001("207001", "短信服务调用失败"),

    YNAC_207003("207003", "性别枚举值不正确"),
    ;

    private String code;
    private String message;

    YnacError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
