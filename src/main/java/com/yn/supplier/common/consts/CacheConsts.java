/*
 * Key prefixes, plus builders that join a prefix and a token with a colon. For example,
 * TOKEN_USER("abc") gives "TOKEN_USER:abc", and a null token gives "TOKEN_USER:null".
 */
package com.yn.supplier.common.consts;

public class CacheConsts {
    public static final String TOKEN_USER = "TOKEN_USER";
    public static final String TOKEN_ADMIN = "TOKEN_ADMIN";
    public static final String TOKEN_DESIGNER = "TOKEN_DESIGNER";

    public static final String TOKEN_USER(String token) {
        return TOKEN_USER + ":" + token;
    }

    public static final String TOKEN_ADMIN(String token) {
        return TOKEN_ADMIN + ":" + token;
    }

    public static final String TOKEN_DESIGNER(String token) {
        return TOKEN_DESIGNER + ":" + token;
    }

}
