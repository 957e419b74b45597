/*
 * A ranking row: position, a boxed duration that stays null when the JSON omits it, and the nested
 * player shown for it.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 时长排行
 */
@Data
public class DurationRank {
    private int rank;
    /**
     * 时长（秒）
     */
    private Long duration;
    private PlayerBean player;

    @Data
    public static class PlayerBean {
        private String userId;
        private String loveId;
        private String nickname;
        private String avatar;
    }
}
