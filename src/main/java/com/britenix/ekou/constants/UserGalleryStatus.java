/*
 * Gives the review states of an uploaded gallery photo as integer codes 0 to 2, which Jackson
 * writes through getValue and reads through fromValue.
 */
package com.britenix.ekou.constants;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

/**
 * @Description: 用户相册状态
 **/
public enum UserGalleryStatus {

    CREATED(0, "新建"),

    PASSED(1, "通过"),

    DENIED(2, "拒绝");

    UserGalleryStatus(int value, String code) {
        this.value = value;
    }

    public int value;

    @JsonCreator
    public static UserGalleryStatus fromValue(int value) {
        for (UserGalleryStatus userGalleryStatus : UserGalleryStatus.values()) {
            if (Objects.equals(value, userGalleryStatus.getValue())) {
                return userGalleryStatus;
            }
        }
        // Codes outside 0 to 2 map to null, so code reading this value from JSON has to handle a
        // missing status.
        return null;
    }

    @JsonValue
    public int getValue() {
        return this.value;
    }

}
