/*
 * One prize group of a ranking: level identifies the group and items lists its prizes by name and
 * image.
 */
package com.britenix.ekou.common.response;

import java.util.List;

import lombok.Data;

/**
 * 排行榜奖品（按名次等级分组）
 */
@Data
public class AwardItemList {
    private int level;
    private List<ItemsBean> items;

    @Data
    public static class ItemsBean {
        private String name;
        private String imgUrl;
    }
}
