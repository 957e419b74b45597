/*
 * Serializable Lombok @Data bean carrying a related user's id, loveId, nickname, avatar and
 * signature.
 */
package com.britenix.ekou.common.response;

import java.io.Serializable;

import lombok.Data;

/**
 * 关系用户
 */
@Data
public class RelationUserBean implements Serializable {
    private String userId;
    private String loveId;
    private String nickname;
    private String avatar;
    private String signature;
}
