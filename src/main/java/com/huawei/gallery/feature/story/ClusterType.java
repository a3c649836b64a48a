/*
 * Lists the story clustering kinds plus NONE as a no-kind value. The static block fills a map
 * once, from each constant's exact name to the constant, so contains can test a raw type string
 * without the exception that valueOf would throw.
 */
package com.huawei.gallery.feature.story;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public enum ClusterType {
    /**
     * 去年今日
     */
    TYPE_PREVIOUS_YEAR,
    /**
     * 旧地重游
     */
    TYPE_OLD_HAUNT,
    /**
     * 宠物
     */
    TYPE_PETS,
    /**
     * 美食
     */
    TYPE_FOOD,
    /**
     * 频繁拍摄地
     */
    TYPE_FREQUENCY_LOCATION,
    /**
     * 人生阶段
     */
    TYPE_LIFE_STAGE,
    /**
     * 人物相册
     */
    TYPE_PEOPLE,
    /**
     * 亲情相册
     */
    TYPE_INTIMACY,
    /**
     * 时间聚类分割子相册
     */
    DBSCANTIME,
    /**
     * 美食人像子相册
     */
    TYPE_FOOD_PORTRAIT,
    NONE;

    private static final Map<String, ClusterType> CLUSTER_TYPE_MAP = new HashMap<>();

    /**
     * The match is exact and case-sensitive, and null gives false because no null key is ever
     * stored.
     */
    public static boolean contains(String typeStr) {
        return CLUSTER_TYPE_MAP.containsKey(typeStr);
    }

    static {
        for (ClusterType name : values()) {
            CLUSTER_TYPE_MAP.put(name.name(), name);
        }
    }
}
