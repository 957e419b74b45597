/*
 * One visitor entry; birthday and visitTime stay raw strings, while height and hasRead default to
 * 0 and false when absent.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 访客
 */
@Data
public class MyVisitorBean {
    private String userId;
    private String loveId;
    private String nickname;
    private String avatar;
    private String birthday;
    private int height;
    private String visitTime;
    private boolean hasRead;
}
