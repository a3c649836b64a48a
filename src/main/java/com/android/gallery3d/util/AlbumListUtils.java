/*
 * Decides how the album list is laid out, ordered and filtered, keeping all of that state in
 * static fields. The layout style (card or grid) is loaded lazily from shared preferences by
 * initAlbumListStyle before any read or switch, then toggled, persisted and reported. A static
 * initializer turns fixed folder paths into bucket ids with GalleryUtils.getBucketIdByString, so
 * every later white-list, block-list and root check compares bucket ids, not paths. Pull-black and
 * push-back sets record user choices per relative bucket id, and pullBlack and pushBack keep an id
 * out of one set while adding it to the other. The remaining helpers build SQL selections and
 * query the gallery album, gallery media and external files providers, logging and swallowing any
 * failure.
 */
package com.android.gallery3d.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.album.GalleryEntityAlbum;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet.VirtualAlbumType;
import com.android.gallery3d.data.albumset.LocalHwPartnerAlbumSet;
import com.android.gallery3d.util.filter.LocalPullBlackAlbumUtils;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.File;
import com.huawei.util.DataUtils;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Album list util class
 */
public class AlbumListUtils {
    /**
     * Entity album path whose child id is the bucket id of ConstantUtils.HUAWEI_SHARE; it is also
     * registered as a system album in the static block, where it receives sort index 7.
     */
    public static final Path HUAWEI_SHARE_PATH = Path.fromString("/gallery/album/entity/preferential/*")
            .getChild(GalleryUtils.getBucketIdByString(ConstantUtils.HUAWEI_SHARE));
    /**
     * Selection with two placeholders, the album id and then the relative bucket id. The explicit
     * "OR recycleFlag IS NULL" is required because in SQL a NULL value never satisfies NOT IN, so
     * rows without a flag would otherwise be dropped.
     */
    public static final String GALLERY_MEDIA_FILES_IN_ALBUM_CLAUSE = "(albumId = ? OR relative_bucket_id = ? ) AND (recycleFlag"
            + " NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL) AND (local_media_id > 0 OR local_media_id = -3)";
    /**
     * Album type codes accepted by isLocalOrCloudExistInTable; that method also handles the
     * literal types 2 and 3.
     */
    public static final int BLACKLIST_VERSION_NUMBER = 104;
    public static final int DEFAULT_ALBUM_TYPE = 0;
    public static final int PICKER_ALBUM_TYPE = 1;
    /**
     * Shared-preferences key for the persisted style, and the style values stored under it;
     * UNKNOW_STYLE marks the state before the first load.
     */
    private static final String TAG = LogTags.getAppTag("AlbumListUtils");
    private static final String SQL_AND = " AND ";
    private static final String ALBUM_STYPE_PROP_KEY = "hw_mc.photos.album.style";
    private static final int GRID_STYLE = 0;
    private static final int CARD_STYLE = 1;
    private static final int UNKNOW_STYLE = -1;
    private static final int INIT_CAPACITY_CONSTANT = 10;
    /**
     * Maps a system album path to its 1-based sort position. The insertion order in the static
     * block defines that position, and getSystemMediaSetIndex returns -1 for any other path.
     */
    private static final Map<Path, Integer> SYSTEM_ALBUM_LIST = new HashMap<>(INIT_CAPACITY_CONSTANT);
    private static final Map<Path, String> REPORT_SYSTEM_ALBUM_TYPE_LIST = new HashMap<>(INIT_CAPACITY_CONSTANT);
    /**
     * Pre-incremented on every put, so the first system album gets 1 and no entry ever gets 0.
     */
    private static int sSortIndex = 0;
    /**
     * Bucket ids that may never be pulled black; the static block adds only the bucket id of the
     * root path "/".
     */
    private static final List<String> CAN_NOT_PULL_BLACK_LIST = new ArrayList<>(INIT_CAPACITY_CONSTANT);
    /**
     * Relative bucket ids the user pulled black or pushed back. pullBlack and pushBack keep an id
     * in at most one of the two sets, and each set is guarded by its own monitor.
     */
    private static final Set<String> S_PULL_BLACK_RELATIVE_BUCKET_ID_LIST = new HashSet<>(INIT_CAPACITY_CONSTANT);
    private static final Set<String> S_PUSH_BACK_RELATIVE_BUCKET_ID_LIST = new HashSet<>(INIT_CAPACITY_CONSTANT);
    /**
     * Bucket id to relative path mapping, written by putRelativePath and read by
     * getRelativePathByBucketId. Unlike the sets, it is accessed without a lock.
     */
    private static final Map<Integer, String> RELATIVE_PATH_MAP = new HashMap<>(INIT_CAPACITY_CONSTANT);
    /**
     * Bucket ids exempt from garbage blocking. It grows at runtime through
     * updatePreloadedPathsForWhiteList, so every access synchronizes on the list itself.
     */
    private static final List<String> WHITE_LIST = new ArrayList<>(INIT_CAPACITY_CONSTANT);
    /**
     * Style used when nothing is stored yet: card when EmuiHelper.isEmuiVersionHigher1100 returns
     * true, grid otherwise.
     */
    private static final int DEFAULT_STYLE = EmuiHelper.isEmuiVersionHigher1100() ? CARD_STYLE : GRID_STYLE;
    /**
     * Labels returned by getReportedSystemAlbumType for the albums registered in
     * REPORT_SYSTEM_ALBUM_TYPE_LIST.
     */
    private static final String ALL_PHOTO = "allPhoto";
    private static final String ALL_VIDEO = "allVideo";
    private static final String CAMERA = "camera";
    private static final String SCREENSHOT = "screenShot";
    private static final String FAVORITE = "favorite";
    private static final String RECYCLE_ALBUM = "recycleAlbum";
    private static final String HIDDEN_ALBUM = "hiddenAlbum";
    private static final String SHARE_ALBUM = "shareAlbum";
    /**
     * Current layout style. It stays UNKNOW_STYLE until the first call to initAlbumListStyle.
     */
    private static int sAlbumListStyle = UNKNOW_STYLE;
    /**
     * Query descriptor for the external files provider that projects only the _id column;
     * getAllParentByAlbum uses it for every level of its folder walk.
     */
    private static GalleryDatabaseUtils.QueryContent<String> sQueryFilesID = new GalleryDatabaseUtils.QueryContent<String>() {
        @Override
        public Uri getUri() {
            return DataUtils.EXTERNAL_FILE_URI;
        }

        @Override
        public String[] getProjections() {
            return new String[] {"_id"};
        }

        @Override
        public Optional<String> createObjectByCursor(Cursor cursor) {
            // A null cursor yields an empty Optional instead of throwing.
            if (cursor == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(cursor.getString(cursor.getColumnIndex("_id")));
        }
    };
    /**
     * Folder paths relative to storage roots. The static block converts each one to a bucket id in
     * BLACK_ARRAY_LIST, so repeated entries only add duplicate ids, which are harmless for
     * contains.
     */
    private static final String[] BLACK_LIST = new String[] {"/mmcache", "/AnyofficeiconDownload",
            "/com.inveno.hwread/Interset", "/com.taobao.ju.android/splash", "/jingdong/image",
            "/didi/imgs", "/ShareSDK/com.sdu.didi.psnger/cache/images", "/VIPOneCar",
            "/DHF", "/soufun/res/cache/splash_ads",
            "/ShareSDK/com.sinovatech.unicom.ui/cache/image",
            "/nrcolortouch/lightapps/discovery/scripts/images", "/BaiduMap/cache",
            "/qqmusic/qbiz/html5", "/sogou/sga/dimcode", "/360Browser/download/search_nav",
            "/appmanager", "/CSDN", "/Letv/share", "/Android/data", "/Harmony/data/",
            "/AnyOffice/adv", "/busihall", "/carowner/h5cahce", "/carowner/images",
            "/DidiScreenAd", "/didiImg", "/lechebang", "/mwqi/cache",
            "/Mob/com.sdu.didi.psnger/cache/images", "/kugou/ktv/microphoneGuide/sing_img",
            "/xingjiabi/live/Drive", "/UCDownloads/picview_tmp", "/lianjia/lj_social_cache",
            "/tuhu/hwad", "/tuhu/ad", "/tencent/shouyoubao/ScreenRcordImg",
            "/SignalSiteMap/indoorTest", "/tencent/QQfil_recv", "/tencent/tassistant/photon",
            "/tencent/tassistant/file", "/tinydust", "/YDJY/media_guide",
            "/parentsHelper/SystemCategoryPhoto", "/dida",
            "/com.chenghuitong/picture/cache", "/XQTravel/img", "/ktv/pic", "/10086Image",
            "/mwqi/cache", "/DidiScreenAd", "/Download/ads", "/com.wanse.zhangyueapp",
            "/update", "/DCIM/Alipay", "/sysdata", "/KuwoMusic/picture",
            "/Pictures/taobao/拍立涛", "/yidaoyongcheimg", "/MicroMsg/vproxy", "/putao_weidu",
            "/urfreshFolder", "/netease/kaola/share", "/cainiao/images",
            "/qqmusic/dts/assets/images", "/qqmusic/dts_auto/assets/images",
            "/HwRemoteController/temp/Cache", "/Gome/HomeBottomSkin", "/Download/Screenshot/tmp",
            "/im/files", "/bxxweb/com.cpic.sxbxxe/syncimg", "/183/LizhiFM/Caches",
            "/360/MobileSafe/temp", "/360Video/temp", "/360yun/cache",
            "/51zhangdan/tabBackgroundPic", "/ahprice/img", "/alipay/multimedia", "/autoprice",
            "/Baidu_music/image", "/BaiduNavi/cache/ImageCache", "/baofeng/download/middle_ad",
            "/CamScanner/images", "/carowner/images", "/cmb/img", "/cmb/MPPic",
            "/com.51fanli/_permanete_", "/com.android.dazhihui/nim/image",
            "/com.babytree.apps.pre/nim/image", "/com.ushaqi.zhuishush/cache",
            "/com.zhaopin.spcial/image", "/CTRIP/cache", "/CTRIP/avatar", "/dida/images",
            "/DOUMI/image", "/DuoDuoHouse/cache/img", "/easou_book/image",
            "/eastmoneyjj/image", "/eastmoneyjj/news", "/feiji", "/gtgj", "/hers/cache",
            "/huajiaoliving", "/iCredit/tempcapture", "/iCredit/image", "/iFlyME/imagecache",
            "/immomo/cache", "/immomo/avatar", "/Ingkee/newImage/tag",
            "/ishowdubing_justalk/video", "/ishowdubing_justalk/msg/pic",
            "/jumei/jmframe/cache/pics", "/jumei/JMH5Container", "/keep/ads", "/keep/image",
            "/ktv/pic", "/kuaidi100/logoCache", "/kugou/ktv/ktv_notification",
            "/KuwoMusic/picture", "/letv/share", "/lufax/cache", "/lvmama",
            "/maichebaodian/picture", "/maoyan", "/mogujie/mglive",
            "/netease/cloudmusic/Cache/ImageCache", "/netease/cloudmusic/网易云音乐相册",
            "/netease/cloudmusic/Cache/Image", "/powerword/cache", "/qqmusic/splash",
            "/qqpim/softicon", "/qqpim/splash", "/SMZDM/cache",
            "/SogouExplorer/download/bootstrapAD", "/tencent/QQmail/imagecache", "/tencent/Qwallet",
            "/tencent/MobileQQ", "/tencent/zebra", "/TianQiTong/cache", "/tingshu", "/TongCheng/picasso",
            "/TongCheng/avatar", "/tuhu/ad", "/tuniu/avatar", "/UMETrip/images/head",
            "/vipshop/images", "/wangxin/images", "/wochachaCache", "/wybxs/Portrait", "/wybxs/Camera",
            "/XHS", "/xiangha/cache", "/xiangha/long", "/xunlei/picture", "/Yixin/img_cache",
            "/Yixin/avatar", "/Yixin/image", "/yuntutv/ad", "/yy_video/yy_transvod_video",
            "/yymobile/config", "/zjcmcc/Image", "/Huawei/HuaweiIT", "/HRAndroidFrame",
            "/HuaweiSystem", "/Huawei/Sns", "/log/hiview/onekeycapture", "/tencent/tassistant/skin_pkg",
            "/TangMao", "/icbcimlite", "/youku", "/meishij/Temp", "/com.yx", "/AboutYX", "/万达院线",
            "/com.gameabc.zhanqiAndroid", "/NaviOne.CM/NaviParamsFile", "/人民日报/imgCache",
            "/iFlyME", "/imageCache", "/xingjiabi/Drive", "/qk/icons", "/JDB/cache",
            "/huluxia/tool", "/wanda/feifan", "/tencent/tassistant/gif", "/tencent/tassistant/pic",
            "/FeiNiu/cache", "/时光网/tem_pic", "/tecent/now", "/xiaokaxiu/image_cache",
            "/liepin/cache", "/4399Game/videoCache", "/ceair/picture", "/moxiu/picture/pic",
            "/moxiu/temp", "/365shengri", "/tencent/djcity", "/mierjunshi/imgCache",
            "/sina/SinaSports/cache", "/shoujiduoduo/Wallpaper", "/XiaoJi/Cache/Icon",
            "/DuoKan/Cache", "/DuoKan/Downloads/Covers", "/beautyCamera/appdata",
            "/beautyCamera/XAlien", "/yinyuetai/YinYueTaiImage", "/com.m1905.mobilefree/wvimage",
            "/com.sinyee.babybus.mov/zh", "/SNEPA/cache/images", "/ZOL/DAYPIC", "/ZOL/userinfo",
            "/iShowdubbing_child/image", "/CloudSEE/head", "/CloudSEE/welcome", "/CloudSEE/video",
            "/baihe/pic", "/Startbaba/images", "/zongheng/cache", "/zongheng/cameraImage",
            "/zongheng/tempImage", "/sogou/firstscreen", "/sub/kekeyiyu/Caches/Image",
            "/baixing/header", "/baixing/icon", "/sdjj/tmp", "/jymao/frescoimg",
            "/jymao/frescoimg_small", "/TT_AppCenter/image", "/ifreetalk/Picture", "/pris/cache",
            "/2345Browser/Cache", "/dubbing/img", "/com.qicai.translate", "/XMEye/temp_images",
            "/com.niuguwang.stock/nim", "/com.pdragon.junqi", "/font/backup", "/liulianglaile/file",
            "/smyapp/pic", "/MobileKTV/Buffer", "/MobileKTV/MyMV", "/com.tujia.hotel/nim",
            "/MomentCam/heads", "/MomentCam/multy", "/PandaHome2", "/com.uc108.mobile.gamecenter",
            "/Coohua/img", "/Coohua/share", "/guazi_theme_image", "/AnZoGame", "/baoman",
            "/CenterWeather", "/KugouRing", "/vvim", "/ciwong/tinypat", "/quanben", "/arivoc",
            "/kouyu100", "/dftt_sdk_demo/pic", "/appshare.ilisten/imgs", "/FreeBook/img",
            "/com.pdragon.new2048/wvimage", "/org.fungo.a8sport/image", "/iaround/cacheimage_new",
            "/PocoJane", "/jingoal", "/tadu", "/u17phone/cache", "/enavi/Dynamic", "/360行车记录仪",
            "/dmzj", "/violationquery/image_catch", "/cfb/image", "/mmbang", "/laifeng",
            "/AndroidReader", "/Wind/wind.android/Image", "/pcauto/cache", "/pcauto/userAvatar",
            "/TiantianGame/cachePic", "/AnZoLOL/", "/edcsc", "/V_WeChat/Emoji", "/ysdq",
            "/WhatsLIVE/Cache", "/fuliao", "/LSSportrelease", "/微店买家版", "/WDBuyer/second",
            "/manhuadao/saveimage", "/VisitActivity/cache", "/sangfor/images", "/YOUSHU/PHOTO",
            "/kkcredit/rn", "/Tab", "/doupai/pictures/temp1", "/KwPlayerHD",
            "/tencent/GameHelper", "/lolBoxCache", "/stores", "/meishichina",
            "/ojc/cache", "/Boohee",  "/txiaoxian", "/MFAd", "/vker/images",
            "/FingerCache", "/driverhelper/cache/headImage", "/lianjia/lj_social_cache",
            "/DCIM/Yunji", "/HDWallet/camera", "/baobao/image", "/MissFresh/cache",
            "/jtjr/jiaoyoubao/data/cache", "/pingan/zhiniao", "/gtgj_bitmapcache", "/aichangliving",
            "/HappyGame", "/Oil", "/com.jh.mvp", "/heroOK", "/Mob/com.jinse.app",
            "/rzjf", "/Android/com.tdx.AndroidNew", "/KingMaster", "/com.runguoapp.jike",
            "/DJI/dji.go.v4", "/boc/temp", "/tmskimage", "/xiaou/web/yfb", "/evcard", "/AAtzt/img",
            "/zztztkh", "/autohomemain/ar/armode", "/HJApp", "/fungolive", "/kwsing/entrypic",
            "/Mob/com.xcar.activity", "/com.android.bankabc", "/money_shield/splash_image",
            "/kuwoMusic/picture", "/jiemian", "/yitingche/Camera", "/xiayizhan",
            "/Changker/imageCache", "/dragonpass/html/orderDetail", "/dragonpass/images/images",
            "/qyer/qyerguide", "/youkuvr/Cache", "/DJI/dji.go.v4", "/DjiStore/Pictures",
            "/OGQ/TEDAIR/Cache", "/Changker/imageCache/head_img" };
    /**
     * Bucket ids of BLACK_LIST, in the same order, searched by isBlackList for an album folder and
     * each of its ancestors.
     */
    private static final List<String> BLACK_ARRAY_LIST = new ArrayList<>(INIT_CAPACITY_CONSTANT);
    static {
        // Resulting order: camera 1, all images 2, all videos 3, screenshots 4, favorites 5,
        // bluetooth 6, HUAWEI_SHARE_PATH 7, WLAN Direct 8, beam 9, new share guide 10, photoshare
        // all 11, recycle 12, hidden 13. Reordering these puts changes the list order.
        SYSTEM_ALBUM_LIST.put(
                Path.fromString("/gallery/album/entity/preferential/*")
                    .getChild(GalleryUtils.getBucketIdByString(ConstantUtils.CAMERA_PATH)),
                ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(Path.fromString("/gallery/album/virtual/common/*")
                .getChild(VirtualAlbumType.VIRTUAL_ALL_IMAGE.ordinal()),
                ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(Path.fromString("/gallery/album/virtual/common/*")
                .getChild(VirtualAlbumType.VIRTUAL_ALL_VIDEO.ordinal()),
                ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(
                Path.fromString("/gallery/album/entity/preferential/*")
                    .getChild(GalleryUtils.getBucketIdByString("/Pictures/Screenshots")),
                ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(Path.fromString("/gallery/album/virtual/common/*")
                .getChild(VirtualAlbumType.VIRTUAL_MY_FAVORITE.ordinal()),
                ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(
                Path.fromString("/gallery/album/entity/preferential/*")
                    .getChild(GalleryUtils.getBucketIdByString("/bluetooth")),
                ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(HUAWEI_SHARE_PATH, ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(
                Path.fromString("/gallery/album/entity/preferential/*")
                    .getChild(GalleryUtils.getBucketIdByString("/WLAN Direct")),
                ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(
                Path.fromString("/gallery/album/entity/preferential/*")
                    .getChild(GalleryUtils.getBucketIdByString("/beam")),
                ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(Path.fromString("/virtual/guide/newShare"), ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(Path.fromString("/photoshare/all"), ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(Path.fromString("/gallery/album/virtual/recycle/single"), ++sSortIndex);
        SYSTEM_ALBUM_LIST.put(Path.fromString("/gallery/album/virtual/hidden/single"), ++sSortIndex);

        // Only eight of the system albums get a report label; for any other path
        // getReportedSystemAlbumType returns an empty Optional.
        REPORT_SYSTEM_ALBUM_TYPE_LIST.put(
                Path.fromString("/gallery/album/virtual/common/*")
                        .getChild(VirtualAlbumType.VIRTUAL_ALL_IMAGE.ordinal()),
                ALL_PHOTO);
        REPORT_SYSTEM_ALBUM_TYPE_LIST.put(
                Path.fromString("/gallery/album/virtual/common/*")
                        .getChild(VirtualAlbumType.VIRTUAL_ALL_VIDEO.ordinal()),
                ALL_VIDEO);
        REPORT_SYSTEM_ALBUM_TYPE_LIST.put(
                Path.fromString("/gallery/album/entity/preferential/*")
                        .getChild(GalleryUtils.getBucketIdByString(ConstantUtils.CAMERA_PATH)),
                CAMERA);
        REPORT_SYSTEM_ALBUM_TYPE_LIST.put(
                Path.fromString("/gallery/album/entity/preferential/*")
                        .getChild(GalleryUtils.getBucketIdByString("/Pictures/Screenshots")),
                SCREENSHOT);
        REPORT_SYSTEM_ALBUM_TYPE_LIST.put(
                Path.fromString("/gallery/album/virtual/common/*")
                        .getChild(VirtualAlbumType.VIRTUAL_MY_FAVORITE.ordinal()),
                FAVORITE);
        REPORT_SYSTEM_ALBUM_TYPE_LIST.put(Path.fromString("/photoshare/all"), SHARE_ALBUM);
        REPORT_SYSTEM_ALBUM_TYPE_LIST.put(Path.fromString("/gallery/album/virtual/recycle/single"),
                RECYCLE_ALBUM);
        REPORT_SYSTEM_ALBUM_TYPE_LIST.put(Path.fromString("/gallery/album/virtual/hidden/single"), HIDDEN_ALBUM);

        // Root bucket id, so the top-level folder can never be blocked through
        // isBlockAlbumIgnoreCloud.
        CAN_NOT_PULL_BLACK_LIST.add(GalleryUtils.getBucketIdByString("/"));
        // Fixed white-list folders; preloaded folders under other roots are appended later by
        // updatePreloadedPathsForWhiteList.
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/system/media/Pre-loaded/Pictures"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/system/media/Pre-loaded/Video"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/Recover"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Download"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Video"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/sina/weibo/save"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/sina/weibo/weibo"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/sina/weibo/storage/photoalbum_save/weibo"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/tencent/MicroMsg/WeiXin"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/tencent/MicroMsg/WeChat"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/WeiXin"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/WeChat"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString(ConstantUtils.CAMERA_PATH + "/DocRectify"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Tencent/QQ_Images"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/QQmail"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Snapseed"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/Cooper"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/VideoEditor"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/Collage"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/FromOtherDevices"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/Meetime"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/DoodleBoard"));
        WHITE_LIST.add(GalleryUtils.getBucketIdByString("/Pictures/Annotation"));

        // Converts each black-list path once, at class load, so isBlackList compares bucket ids
        // without converting the list again.
        int length = BLACK_LIST.length;
        for (int i = 0; i < length; i++) {
            BLACK_ARRAY_LIST.add(GalleryUtils.getBucketIdByString(BLACK_LIST[i]));
        }
    }

    /**
     * Static-only utility; not meant to be instantiated.
     */
    private AlbumListUtils() {
    }

    public static boolean isCardStyle() {
        // The style must be loaded first, or the UNKNOW_STYLE value would be compared and card
        // style would read as false.
        initAlbumListStyle();
        return sAlbumListStyle == CARD_STYLE;
    }

    /**
     * switch the layout style of album list
     */
    public static void switchAlbumStyle() {
        // The style is loaded before toggling, so the first switch starts from the stored value
        // rather than from UNKNOW_STYLE.
        initAlbumListStyle();
        sAlbumListStyle = sAlbumListStyle == CARD_STYLE ? GRID_STYLE : CARD_STYLE;
        // Notifying GalleryAlbum.URI makes observers of the album table reload, so the list is
        // redrawn in the new style before the value is persisted and reported.
        GalleryDatabaseUtils.getContentResolver().notifyChange(GalleryAlbum.URI, null);
        SharePreferenceUtils.putInt(GalleryUtils.getContext(), ALBUM_STYPE_PROP_KEY, sAlbumListStyle);
        ReportToBigDataUtils.reportSwitchAlbumUxStyle(sAlbumListStyle == CARD_STYLE ? "new" : "old");
    }

    /**
     * Only the first call reads shared preferences and reports the current style; later calls
     * return at once.
     */
    private static void initAlbumListStyle() {
        if (sAlbumListStyle == UNKNOW_STYLE) {
            sAlbumListStyle = SharePreferenceUtils.getInt(GalleryUtils.getContext(), ALBUM_STYPE_PROP_KEY,
                DEFAULT_STYLE);
            ReportToBigDataUtils.reportAlbumCurrentUxStyle(
                    sAlbumListStyle == CARD_STYLE ? "CARD_STYLE" : "GRID_STYLE");
        }
    }

    /**
     * Switches the album list layout style when it differs from the restored one.
     *
     * @param style the restored album style
     */
    public static void fullCloneRestoreAlbumStyle(int style) {
        initAlbumListStyle();
        // switchAlbumStyle toggles rather than sets, so it runs only when the current style
        // differs; calling it when equal would flip away from the restored value.
        if (sAlbumListStyle == style) {
            GalleryLog.debug(TAG, "not need restore album list style");
            return;
        }
        switchAlbumStyle();
    }

    public static int getSystemMediaSetIndex(Path mediaSetPath) {
        // On home-vision products, any path beginning with "/photoshare/all" (for example a child
        // of it) takes that album's index of 11; other paths need an exact key match.
        if (ProductShape.isHomeVision() && mediaSetPath.toString().startsWith("/photoshare/all")) {
            return SYSTEM_ALBUM_LIST.get(Path.fromString("/photoshare/all")).intValue();
        }
        if (SYSTEM_ALBUM_LIST.containsKey(mediaSetPath)) {
            return SYSTEM_ALBUM_LIST.get(mediaSetPath).intValue();
        }
        return -1;
    }

    public static Optional<String> getReportedSystemAlbumType(Path mediaSetPath) {
        // A present key can still yield an empty Optional if its mapped value is null.
        if (REPORT_SYSTEM_ALBUM_TYPE_LIST.containsKey(mediaSetPath)) {
            return Optional.ofNullable(REPORT_SYSTEM_ALBUM_TYPE_LIST.get(mediaSetPath));
        }
        return Optional.empty();
    }

    public static boolean isCanNotPullBlackList(String bucketId) {
        // Membership is checked under the list's monitor, matching the locking used for the other
        // bucket-id lists.
        synchronized (CAN_NOT_PULL_BLACK_LIST) {
            return CAN_NOT_PULL_BLACK_LIST.contains(bucketId);
        }
    }

    /**
     * Update the preloaded path to white list.
     */
    public static void updatePreloadedPathsForWhiteList(String preloadPath) {
        // For a preloadPath of "/x", adds the bucket ids of "/x/Pictures" and "/x/Video". Calling
        // it again with the same path adds duplicates, which do not change contains but lengthen
        // the generated IN clause.
        synchronized (WHITE_LIST) {
            WHITE_LIST.add(GalleryUtils.getBucketIdByString(preloadPath + "/Pictures"));
            WHITE_LIST.add(GalleryUtils.getBucketIdByString(preloadPath + "/Video"));
        }
    }

    public static boolean isWhiteList(String bucketId) {
        synchronized (WHITE_LIST) {
            return WHITE_LIST.contains(bucketId);
        }
    }

    /**
     * Produces "relativeBucketId in (...)" over the current white list, or an empty string when
     * the list is empty. The lock keeps the list from growing while the clause is built.
     */
    public static String getWhiteIdRangeWhereClauseByArray() {
        synchronized (WHITE_LIST) {
            return getIdRangeWhereClauseByArray(WHITE_LIST);
        }
    }

    /**
     * Negated form, "relativeBucketId not in (...)", used to exclude white-listed albums.
     */
    public static String getWhiteIdNotInRangeWhereClauseByArray() {
        synchronized (WHITE_LIST) {
            return getIdNotInRangeWhereClauseByArray(WHITE_LIST, true);
        }
    }

    public static String getIdRangeWhereClauseByArray(List<String> idsList) {
        return getIdNotInRangeWhereClauseByArray(idsList, false);
    }

    /**
     * The ids are appended raw, without quotes. For example, ["11", "22"] gives "relativeBucketId
     * in (11,22)" and ["11"] gives "relativeBucketId in (11)"; a null or empty list yields an
     * empty string, not a clause.
     */
    private static String getIdNotInRangeWhereClauseByArray(List<String> idsList, boolean isNotIn) {
        if (idsList == null || idsList.isEmpty()) {
            return "";
        }
        StringBuilder whereClause = new StringBuilder("relativeBucketId").append(
                isNotIn ? " not in " : " in ");
        int size = idsList.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                whereClause.append("(");
            }
            whereClause.append(idsList.get(i));
            if (i == size - 1) {
                whereClause.append(")");
            } else {
                whereClause.append(",");
            }
        }
        return whereClause.toString();
    }

    /**
     * Walks from the album path up through every ancestor. For example, "/Android/data/x/y"
     * matches because the bucket id of its ancestor "/Android/data" is in the list; an empty path
     * is never blocked.
     */
    public static boolean isBlackList(String album) {
        if (TextUtils.isEmpty(album)) {
            return false;
        }
        File file;
        String path;
        file = new File(album);
        do {
            // Each level is compared by bucket id, so a folder matches only when its full path
            // equals a listed path, not by prefix.
            if (BLACK_ARRAY_LIST.contains(GalleryUtils.getBucketIdByString(file.getPath()))) {
                return true;
            }
            // Reaching a path with no parent ends the walk with no match.
            if (TextUtils.isEmpty(file.getParent())) {
                return false;
            }
            file = new File(file.getParent());
            path = file.getPath();
        } while (!TextUtils.isEmpty(path));
        return false;
    }

    /**
     * get sync album
     *
     * @return Set<String>
     */
    public static Set<String> getSyncRelativeBucketIds() {
        // Collects the relative bucket ids of albums whose uploadStatus is 1, plus the camera
        // bucket whenever it has a row. On any exception the failure is logged and the ids read so
        // far are returned.
        Set<String> syncAlbumSet = new HashSet<>(INIT_CAPACITY_CONSTANT);
        Cursor cursor = null;
        try {
            cursor = GalleryUtils.getContext().getContentResolver().query(
                GalleryAlbum.URI,
                new String[] {"relativeBucketId"},
                "uploadStatus = 1 OR (relativeBucketId = '" + PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID + "')",
                null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                syncAlbumSet.add(
                        cursor.getString(cursor.getColumnIndex("relativeBucketId")));
            }
        } catch (IllegalArgumentException e) {
            GalleryLog.debug(TAG, "illegal argument state");
        } catch (Exception e) {
            GalleryLog.debug(TAG, "query sync album failed, the exception is : ");
        } finally {
            // The cursor is closed on every path, including after an exception.
            Utils.closeSilently(cursor);
        }
        return syncAlbumSet;
    }

    /**
     * Same as getSyncRelativeBucketIds but filters on hdcUploadStatus. A missing context or
     * resolver returns an empty set instead of querying.
     */
    public static Set<String> getHdcSyncRelativeBucketIds() {
        Set<String> syncAlbumSet = new HashSet<>(INIT_CAPACITY_CONSTANT);
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return syncAlbumSet;
        }

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return syncAlbumSet;
        }

        Cursor cursor = null;
        String selection = "hdcUploadStatus = 1 OR (relativeBucketId = '"
                + PhotoShareUtils.CAMERA_RELATIVE_BUCKET_ID + "')";
        try {
            cursor = resolver.query(GalleryAlbum.URI, new String[]{"relativeBucketId"},
                    selection, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                syncAlbumSet.add(cursor.getString(cursor.getColumnIndex("relativeBucketId")));
            }
        } catch (IllegalArgumentException e) {
            GalleryLog.d(TAG, "getHdcSyncRelativeBucketIds illegal argument");
        } catch (Exception e) {
            GalleryLog.d(TAG, "getHdcSyncRelativeBucketIds failed");
        } finally {
            Utils.closeSilently(cursor);
        }
        return syncAlbumSet;
    }

    /**
     * albumIdList is inserted verbatim into the IN list, so it must already be a comma-separated
     * id list, such as "11,22". The camera bucket is not added here.
     */
    public static Set<String> getHdcSyncRelativeBucketIds(String albumIdList) {
        Set<String> syncAlbumSet = new HashSet<>(INIT_CAPACITY_CONSTANT);
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return new HashSet<String>();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String selection = "hdcUploadStatus = 1 AND relativeBucketId in (" + albumIdList + ")";
            cursor = GalleryDatabaseUtils.query(resolver,
                    GalleryAlbum.URI,
                    new String[] {"relativeBucketId"},
                    selection,
                    null, null);
            while (cursor != null && cursor.moveToNext()) {
                syncAlbumSet.add(
                        cursor.getString(cursor.getColumnIndex("relativeBucketId")));
            }
        } catch (IllegalArgumentException e) {
            GalleryLog.d(TAG, "illegal argument state");
        } catch (Exception e) {
            GalleryLog.d(TAG, "query sync album failed, the exception is : ");
        } finally {
            Utils.closeSilently(cursor);
        }
        return syncAlbumSet;
    }

    /**
     * whether alb exists
     *
     * @param albumType int
     * @param uniqueId String
     * @return boolean
     */
    public static boolean isLocalOrCloudExistInTable(int albumType, boolean isLocalDb, String uniqueId) {
        // An empty uniqueId is rejected for every album type, even the ones whose query does not
        // use it.
        if (TextUtils.isEmpty(uniqueId)) {
            GalleryLog.error(TAG, "error relativeBucketId is empty");
            return false;
        }
        String[] selectionArgs = null;
        Cursor cursor = null;
        // Starts the selection with either the local-media or the synced-item condition; the type
        // filter and the recycle filter are ANDed after it.
        StringBuilder selection = buildWhereClause(isLocalDb);
        switch (albumType) {
            // Only this type binds an argument: it matches rows whose relative_bucket_id equals
            // uniqueId.
            case DEFAULT_ALBUM_TYPE:
                selection.append(SQL_AND)
                        .append("relative_bucket_id")
                        .append(" = ?");
                selectionArgs = new String[] {uniqueId};
                break;
            // Adds no filter, so the query asks whether any row at all passes the base and recycle
            // conditions.
            case PICKER_ALBUM_TYPE:
                break;
            case 2:
                // videos only
                selection.append(SQL_AND).append(GalleryCommonVirtualAlbumSet.WHERE_CLAUSE_VIDEO_TYPE);
                break;
            case 3:
                // favorites only
                selection.append(SQL_AND).append(GalleryCommonVirtualAlbumSet.WHERE_CLAUSE_FAVORITE);
                break;
            // Any code other than 0 to 3 is logged and reported as not existing, without a query.
            default:
                GalleryLog.error(TAG, "error albumType :" + albumType);
                return false;
        }
        // Applied to every album type; it uses the same recycle-flag exclusion as
        // GALLERY_MEDIA_FILES_IN_ALBUM_CLAUSE.
        selection.append(SQL_AND).append("(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)");
        try {
            // A limit parameter of "0,1" asks for at most one row, which is enough to answer
            // whether any matching row exists.
            Uri queryUri = GalleryMedia.URI.buildUpon().appendQueryParameter("limit", " 0 ,1 ").build();
            cursor = GalleryUtils.getContext().getContentResolver().query(queryUri,
                    new String[] {"uniqueId"},
                    selection.toString(),
                    selectionArgs,
                    null,
                    null);
            if (cursor == null) {
                return false;
            }
            // Any returned row means the album has at least one qualifying item. A null cursor or
            // any exception counts as absent.
            return cursor.getCount() > 0;
        } catch (IllegalArgumentException e) {
            GalleryLog.debug(TAG, "illegal argument state.");
            return false;
        } catch (Exception e) {
            GalleryLog.debug(TAG, "query isLocalOrCloudExistInGalleryMedia failed, "
                    + "the exception is : ");
            return false;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * For the local database the selection is "local_media_id > 0"; otherwise it is
     * PhotoShareUtils.ANY_SYNCED_ITEM_CLAUSE.
     */
    private static StringBuilder buildWhereClause(boolean isLocalDB) {
        StringBuilder selection = new StringBuilder(INIT_CAPACITY_CONSTANT);
        if (isLocalDB) {
            selection.append("local_media_id").append(" > 0 ");
        } else {
            selection.append(PhotoShareUtils.ANY_SYNCED_ITEM_CLAUSE);
        }
        return selection;
    }

    public static String getRelativePathByBucketId(Integer bucketId) {
        // Returns null for a bucket id never registered through putRelativePath.
        return RELATIVE_PATH_MAP.get(bucketId);
    }

    /***
     * Put bucketId / relativePath to RelativePathMap
     */
    public static void putRelativePath(int bucketId, String relativePath) {
        RELATIVE_PATH_MAP.put(bucketId, relativePath);
    }

    public static boolean isPullBlack(String relativeBucketId) {
        synchronized (S_PULL_BLACK_RELATIVE_BUCKET_ID_LIST) {
            return S_PULL_BLACK_RELATIVE_BUCKET_ID_LIST.contains(relativeBucketId);
        }
    }

    public static boolean isPushBack(String relativeBucketId) {
        synchronized (S_PUSH_BACK_RELATIVE_BUCKET_ID_LIST) {
            return S_PUSH_BACK_RELATIVE_BUCKET_ID_LIST.contains(relativeBucketId);
        }
    }

    /**
     * Moves the id from the pull-black set to the push-back set and forwards it to
     * LocalPullBlackAlbumUtils. It returns true only if the id had been pulled black. The two
     * locks are taken one after the other, never nested.
     */
    public static boolean pushBack(String relativeBucketId) {
        boolean isPullBlack;
        synchronized (S_PULL_BLACK_RELATIVE_BUCKET_ID_LIST) {
            isPullBlack = S_PULL_BLACK_RELATIVE_BUCKET_ID_LIST.remove(relativeBucketId);
        }
        synchronized (S_PUSH_BACK_RELATIVE_BUCKET_ID_LIST) {
            S_PUSH_BACK_RELATIVE_BUCKET_ID_LIST.add(relativeBucketId);
        }
        LocalPullBlackAlbumUtils.pushBack(relativeBucketId);
        return isPullBlack;
    }

    public static void pullBlack(GalleryEntityAlbum album) {
        // A null album is ignored. Otherwise the entity's own local path is forwarded with local
        // sync enabled.
        if (album == null) {
            return;
        }
        pullBlack(album.getRelativeBucketId(), album.getLPath(), true);
    }

    /**
     * Mirror of pushBack: removes the id from push-back, then adds it to pull-black. The local
     * store is updated only when synLocal is true.
     */
    public static void pullBlack(String relativeBucketId, String localBucketPath, boolean synLocal) {
        synchronized (S_PUSH_BACK_RELATIVE_BUCKET_ID_LIST) {
            S_PUSH_BACK_RELATIVE_BUCKET_ID_LIST.remove(relativeBucketId);
        }
        synchronized (S_PULL_BLACK_RELATIVE_BUCKET_ID_LIST) {
            S_PULL_BLACK_RELATIVE_BUCKET_ID_LIST.add(relativeBucketId);
        }
        if (synLocal) {
            LocalPullBlackAlbumUtils.pullBlack(localBucketPath);
        }
    }

    /**
     * get all files' id under the album and its recursive folders.
     *
     * @param resolver ContentResolver used to execute query
     * @param bucketPath String the relative path of the album
     * @return List<String>.
     */
    public static List<String> getAllParentByAlbum(ContentResolver resolver, String bucketPath) {
        // Returns the files-table ids of the album's folder and of every descendant row with
        // media_type 0 (MediaStore's MEDIA_TYPE_NONE, which covers folders). It first finds the
        // folder rows, then adds one level of children per query. A null resolver, an empty path,
        // or no matching storage path returns an empty list.
        if (resolver == null || TextUtils.isEmpty(bucketPath)) {
            return new ArrayList<>(INIT_CAPACITY_CONSTANT);
        }
        List<String> allFiles = GalleryUtils.getAllStoragePathByRelativePath(bucketPath);
        if (allFiles == null || allFiles.isEmpty()) {
            return new ArrayList<>(INIT_CAPACITY_CONSTANT);
        }
        List<String> parentList = new ArrayList<>(INIT_CAPACITY_CONSTANT);
        String fileName = "";
        // Each storage path contributes the bucket id of its parent folder. fileName ends up as
        // the last path's name, which the title match below relies on.
        for (int i = 0, size = allFiles.size(); i < size; i++) {
            String temp = allFiles.get(i);
            File file = new File(temp);
            fileName = file.getName();
            parentList.add(GalleryUtils.getBucketIdByString(file.getParent()));
        }
        String whereClause;
        // First level: folder rows whose name is fileName, found in any of those parent buckets.
        // The name is escaped with DatabaseUtils.sqlEscapeString because it is concatenated into
        // the SQL.
        whereClause = QueryUtils.getWhereClause(parentList, " IN ", "bucket_id", true)
                + " AND media_type = 0"
                + " AND title = " + DatabaseUtils.sqlEscapeString(fileName)
                + " AND _id < 1000000000";
        List<String> idList = GalleryDatabaseUtils.query(resolver,
                sQueryFilesID,
                whereClause,
                null,
                null);
        if (idList == null || idList.isEmpty()) {
            return new ArrayList<>(INIT_CAPACITY_CONSTANT);
        }
        // The first round of the loop queries children of the folder ids. Each later round uses
        // the previous round's result as the new parent set.
        List<String> result = idList.subList(0, idList.size());
        while (true) {
            whereClause = QueryUtils.getWhereClause(result, " IN ", "parent", true)
                    + " AND media_type =  0"
                    + " AND _id < 1000000000";
            result = GalleryDatabaseUtils.query(resolver,
                    sQueryFilesID,
                    whereClause,
                    null,
                    null);
            // The walk stops at the first level that returns no rows, and the accumulated ids are
            // returned.
            if (result == null || result.isEmpty()) {
                return idList;
            }
            idList.addAll(result);
        }
    }

    /**
     * Judge mediaSet is disable in album tab .
     *
     * @param mediaSet The media set will be used to judge
     * @param isZombie Whether is zombie
     * @return Judge result is boolean
     */
    public static boolean isNotSelectableInAlbumTab(MediaSet mediaSet, boolean isZombie) {
        // Partner album sets are unselectable only when isZombie is true. Every other set is
        // unselectable when it does not support selection.
        if (mediaSet instanceof LocalHwPartnerAlbumSet) {
            return isZombie;
        }
        return !mediaSet.isSupportSelected();
    }

    public static boolean isBlockAlbumSet(MediaSet mediaSet) {
        // Only entity albums can be blocked: one counts as blocked when it carries garbage tips
        // and may be pulled black.
        if (!(mediaSet instanceof GalleryEntityAlbum)) {
            return false;
        }
        GalleryEntityAlbum album = (GalleryEntityAlbum)mediaSet;
        return  album.getGarbageTips().isPresent() && album.canPullBlack();
    }

    public static boolean isBlockAlbumIgnoreCloud(GalleryAlbum album) {
        if (album == null) {
            return false;
        }
        // Blocked when the user pulled it black, or when GarbageAlbum flags its local path and
        // that path is neither white-listed nor in the can-not-pull-black list. Cloud state plays
        // no part.
        String albumLocalPath = album.getLocalPath();
        boolean isNotWhite = !isWhiteList(GalleryUtils.getBucketIdByString(albumLocalPath));
        boolean isNotCanNotPullBlackList = !isCanNotPullBlackList(
                GalleryUtils.getBucketIdByString(albumLocalPath));
        return isPullBlack(album.getRelativeBucketId())
                || (GarbageAlbum.getInstance().isGaryAlbum(albumLocalPath) &&
                isNotWhite && isNotCanNotPullBlackList);
    }

    /***
     *
     * @param mediaSet need judge mediaSet
     * @return true if mediaSet show in normal album tab
     */
    public static boolean isNormalAlbumSet(MediaSet mediaSet) {
        // Complement of isBlockAlbumSet for entity albums. Non-entity sets return false from both
        // methods.
        if (!(mediaSet instanceof GalleryEntityAlbum)) {
            return false;
        }
        GalleryEntityAlbum album = (GalleryEntityAlbum)mediaSet;
        return !album.getGarbageTips().isPresent() || !album.canPullBlack();
    }

    public static int getFailureResourceId(boolean isVideo) {
        // Chooses the damaged-video icon for videos and the damaged-image icon otherwise.
        if (isVideo) {
            return R.drawable.ic_public_album_damage_video;
        }
        return R.drawable.ic_public_album_damage_image;
    }
}
