package com.britenix.ekou.im.helper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * The field names are the JSON keys Gson reads, so renaming one stops incoming payloads from
 * filling it.
 */
@Builder
@Data
@AllArgsConstructor
public class UekouGameMessage {
    /**
     * 业务 ID
     */
    public String businessID;
    /**
     * 游戏状态
     */
    public int endStatus;
    /**
     * 游戏时长(秒)
     */
    public int gameDurationSec;
    /**
     * player id string
     */
    public String playerId;
    public String controllerId;
    /**
     * 消息协议版本，version为 4 为新消息协议;
     * 为 1 时为旧消息协议
     * 旧消息协议不使用 businessID 字段作为业务ID判断，使用版本号
     */
    public int version;
}
