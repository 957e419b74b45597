/*
 * Serializable, so it can be put into an Intent or Bundle as an extra; every field, gameType
 * included, is a String parsed from the JSON.
 */
package com.britenix.ekou.common.response;

import java.io.Serializable;

import lombok.Data;

/**
 * The remote game invitation carried as the IM signaling data (JSON). gameType "1001" marks a
 * game invitation.
 */
@Data
public class GameInviteBean implements Serializable {

    private String gameType;
    private String version;
    private String channelId;
    private String deviceSn;
}
