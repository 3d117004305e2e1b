/*
 * An unchecked exception with the text NAME(code): message, plus a space and the bracketed
 * arguments when any are given, e.g. "YNAC_207003(207003): ... [FEMALE]".
 */
package com.yn.supplier.external.api.exception;

import java.util.Arrays;

public class YnacErrorException extends RuntimeException {

    public YnacErrorException(YnacError error, Object... args) {
        super(error.name() + "(" + error.getCode() + "): " + error.getMessage()
                + (args.length == 0 ? "" : " " + Arrays.toString(args)));
    }
}
