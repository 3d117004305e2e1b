/*
 * Checks that LogUtils logs under the calling class's name rather than its own, by capturing what
 * the logger writes to standard error.
 */
package com.yn.supplier.common.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LogUtilsTest {

    @Test
    void logsUnderTheCallersClass() {
        var err = System.err;
        var captured = new ByteArrayOutputStream();
        // Autoflush puts the output in the buffer before it is read. The finally block restores
        // the real stream even if logging throws.
        System.setErr(new PrintStream(captured, true));
        try {
            LogUtils.info("hello from the caller");
        } finally {
            System.setErr(err);
        }
        // slf4j-simple writes "[thread] LEVEL loggerName - message"
        assertTrue(captured.toString().contains("INFO " + LogUtilsTest.class.getName() + " - hello from the caller"),
                captured.toString());
    }
}
