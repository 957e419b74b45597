/*
 * A single int count, which reads 0 when the server omits it.
 */
package com.britenix.ekou.common.response;

import lombok.Data;

/**
 * 本周训练次数
 */
@Data
public class TrainingCountBean {
    private int count;
}
