/*
 * Generic paged list: records holds the items, and total, size and current describe the paging.
 */
package com.britenix.ekou.common.response;

import java.util.List;

import lombok.Data;

/**
 * 分页数据
 */
@Data
public class Page<T> {
    private List<T> records;
    private long total;
    private int size;
    private int current;
}
