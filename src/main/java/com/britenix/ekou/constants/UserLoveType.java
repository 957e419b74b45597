/*
 * Maps integer codes, with gaps at 3 and 4, to love-type constants; Jackson builds a constant from
 * a number through fromValue.
 */
package com.britenix.ekou.constants;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * @Description: 恋爱类型
 **/
public enum UserLoveType {
    TYPE_0(0),//无爱感
    TYPE_1(1),//恋爱脑
    TYPE_BOTH(2),
    TYPE_OTHER(5),
    TYPE_MALE_CIS(6),//男cis
    TYPE_FEMALE_T(7),//ftm
    TYPE_FEMALE_P(8),
    TYPE_FEMALE_H(9),
    TYPE_FEMALE_OTHER(10),//女t
    TYPE_FEMALE_CIS(11);//女cis

    public final int value;

    UserLoveType(int value) {
        this.value = value;
    }

    @JsonCreator
    public static UserLoveType fromValue(int value) {
        for (UserLoveType userLoveType : UserLoveType.values()) {
            if (userLoveType.value == value) {
                return userLoveType;
            }
        }
        // Unknown codes such as 3, 4 or 12 become TYPE_OTHER, whose own code is 5, instead of
        // null.
        return TYPE_OTHER;
    }

    public int getValue() {
        return this.value;
    }
}
