/*
 * Totals for all time and this month, plus rank; all boxed and nullable.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 兴奋心率总览
 */
@Data
public class HeartSummary {
    private Integer historyHeart;
    private Integer monthHeart;
    private Integer rank;
}
