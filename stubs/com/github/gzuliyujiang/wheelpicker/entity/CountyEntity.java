/*
 * Stand-in for AndroidPicker's WheelPicker (com.github.gzuliyujiang.wheelpicker): a county of the
 * address data.
 */
package com.github.gzuliyujiang.wheelpicker.entity;

public class CountyEntity {
    /**
     * The code is stored, but unlike the library's entity it has no getter.
     */
    private final String code;
    private final String name;

    public CountyEntity(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
