/*
 * A ranking row: position, heart value and the nested controller user shown for it; the primitive
 * ints read 0 when absent.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 兴奋心率排行
 */
@Data
public class HeartRank {
    private int rank;
    private int heart;
    private ControllerBean controller;

    @Data
    public static class ControllerBean {
        private String userId;
        private String loveId;
        private String nickname;
        private String avatar;
    }
}
