/*
 * Wraps a single countdown value; boxed, so null when the server omits it.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 发现页倒计时
 */
@Data
public class FindingCountDown {
    private Long countdown;
}
