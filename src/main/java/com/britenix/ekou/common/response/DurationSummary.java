/*
 * Totals for all time and this month, plus rank; all boxed, so nullable.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 时长总览
 */
@Data
public class DurationSummary {
    private Integer historyDuration;
    private Integer monthDuration;
    private Integer rank;
}
