/*
 * Checks that the user, admin and designer token cache keys are made of the type prefix, a colon
 * and then the token.
 */
package com.yn.supplier.common.consts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CacheConstsTest {

    @Test
    void keysArePrefixColonToken() {
        assertEquals("TOKEN_USER:t1", CacheConsts.TOKEN_USER("t1"));
        assertEquals("TOKEN_ADMIN:t1", CacheConsts.TOKEN_ADMIN("t1"));
        assertEquals("TOKEN_DESIGNER:t1", CacheConsts.TOKEN_DESIGNER("t1"));
    }
}
