/*
 * Checks that getEnum maps a name to its constant and that checkEnum returns a valid name
 * unchanged. An unknown name must raise YNAC_207003, and the message must include the rejected
 * value.
 */
package com.yn.supplier.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yn.supplier.external.api.exception.YnacErrorException;

import org.junit.jupiter.api.Test;

class SexEnumTest {

    @Test
    void getEnumAndCheckEnum() {
        assertEquals(SexEnum.WOMAN, SexEnum.getEnum("WOMAN"));
        assertEquals("MEN", SexEnum.checkEnum("MEN"));

        var e = assertThrows(YnacErrorException.class, () -> SexEnum.checkEnum("FEMALE"));
        assertTrue(e.getMessage().contains("YNAC_207003"), e.getMessage());
        assertTrue(e.getMessage().contains("FEMALE"), e.getMessage());
    }
}
