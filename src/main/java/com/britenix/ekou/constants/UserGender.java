/*
 * Encodes gender as integer codes 1 to 3 for JSON, with Jackson using getValue to write and
 * fromValue to read.
 */
package com.britenix.ekou.constants;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * @Description: 性别
 **/
public enum UserGender {

    MALE(1, "男"),
    FEMALE(2, "女"),
    UNKNOWN(3, "保密");// 保密

    UserGender(int value, String code) {
        this.value = value;
    }

    public int value;

    @JsonCreator
    public static UserGender fromValue(int value) {
        for (UserGender userGender : UserGender.values()) {
            if (Objects.equals(value, userGender.getValue())) {
                return userGender;
            }
        }
        // Any unmatched code, including 0 or a negative number, falls back to MALE rather than
        // null.
        return UserGender.MALE;
    }

    @JsonValue
    public int getValue() {
        return this.value;
    }

}
