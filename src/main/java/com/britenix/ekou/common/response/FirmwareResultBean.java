/*
 * Firmware check reply; forceUpdate is primitive, so it reads false when absent.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 固件版本检测结果
 */
@Data
public class FirmwareResultBean {
    private String version;
    private String releaseNotes;
    private String url;
    private boolean forceUpdate;
}
