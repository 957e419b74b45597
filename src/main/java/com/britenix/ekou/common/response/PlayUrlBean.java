/*
 * Two strings: the channel id and the URL for playing remotely.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 远程玩的播放渠道
 */
@Data
public class PlayUrlBean {
    private String channelId;
    private String playRemoteUrl;
}
