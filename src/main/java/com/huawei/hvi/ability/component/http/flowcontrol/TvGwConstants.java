package com.huawei.hvi.ability.component.http.flowcontrol;

/**
 * Preference keys for the TV mode switches. TvGwControlManager.closeGwSwitch clears all six by
 * writing null.
 */
public interface TvGwConstants {
    /**
     * 获取分类列表接口  mode为 gwTvGetCatalogList
     */
    String GW_GET_CATALOG_LIST_MODE_KEY = "gwTvGetCatalogList";
    /**
     * 获取分类详情接口，gwGetCatalogInfo  mode为 gwTvGetCatalogInfo
     */
    String GW_GET_CATALOG_INFO_MODE_KEY = "gwTvGetCatalogInfo";
    /**
     * 获取播放记录接口  mode为 gwTvGetPlayRecords
     */
    String GW_PLAY_RECORDS_MODE_KEY = "gwTvGetPlayRecords";
    /**
     * 查询用户点播业务影片收藏列表接口  mode为 gwTvGetVodFavorites
     */
    String GW_VOD_FAVORITES_MODE_KEY = "gwTvGetVodFavorites";
    /**
     * 获取错误码配置接口 mode为 gwTvGetErrorCodeConfig
     */
    String GW_GET_ERROR_CODE_CONFIG_KEY = "gwTvGetErrorCodeConfig";
    /**
     * 转换SP VolumeId接口 mode为 gwTvTransSpVolumeId
     */
    String GW_TRANS_VOLUME_ID_MODE_KEY = "gwTvTransSpVolumeId";
}
