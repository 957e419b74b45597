/*
 * One touch point; all fields are boxed and may be null when unset.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 网页游戏的触摸点
 */
@Data
public class GameTouchEventBean {
    private Integer identifier;
    private Float pageX;
    private Float pageY;
}
