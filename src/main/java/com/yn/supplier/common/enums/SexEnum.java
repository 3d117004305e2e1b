/*
 * Enumerates three sexes, each with a value and a display name that are equal for all three.
 * Values are resolved from strings through a lookup map keyed by value.
 */
package com.yn.supplier.common.enums;

import com.yn.supplier.external.api.exception.YnacError;
import com.yn.supplier.external.api.exception.YnacErrorException;

import java.util.HashMap;
import java.util.Map;

/**
 * 性别
 */

public enum SexEnum {

    UNKNOWN("UNKNOWN", "UNKNOWN"),

    MEN("MEN", "MEN"),

    WOMAN("WOMAN", "WOMAN"),
    ;

    private String value;
    private String displayName;
    /**
     * Filled once in the static block, which Java runs after all constants exist. Later setValue
     * calls do not re-key it.
     */
    static Map<String, SexEnum> enumMap;

    static {
        enumMap = new HashMap<String, SexEnum>();
        for (SexEnum type : SexEnum.values()) {
            enumMap.put(type.getValue(), type);
        }
    }

    SexEnum(String value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    /**
     * Case-sensitive lookup that returns null for an unknown or null value.
     */
    public static SexEnum getEnum(String value) {
        return enumMap.get(value);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 校验枚举是否正确
     */
    public static String checkEnum(String value) {
        // Unknown input throws, so "men" fails while "MEN" returns the display name "MEN".
        if (SexEnum.enumMap.get(value) == null) {
            throw new YnacErrorException(YnacError.YNAC_207003, value);
        }

        return SexEnum.enumMap.get(value).getDisplayName();
    }
}
