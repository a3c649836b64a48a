/*
 * Collects storage folder paths as string constants, each written relative with no leading
 * separator. Many entries are built by prefixing PICTURES, so they name subfolders of it. The
 * document-rectify entry is derived from the camera path through formatPath while the class
 * initializes. The class only exposes constants and cannot be instantiated.
 */
package com.android.gallery3d.util;

import com.huawei.gallery.util.File;

public class BucketNames {
    /**
     * Shared prefix for many entries below: SCREENSHOTS, for example, expands to
     * "Pictures/Screenshots", so changing this value moves every prefixed entry with it.
     */
    public static final String PICTURES = "Pictures";
    public static final String DOWNLOAD = "download";
    public static final String CLOUDPICTURE = "CloudPicture";
    public static final String IMPORTED = "Imported";
    public static final String EDITED_ONLINE_PHOTOS = "EditedOnlinePhotos";
    public static final String WLAN = "ShareViaWLAN";
    public static final String VIDEO = "Video";
    public static final String JINRITOUTIAO = "funnygallery";
    public static final String BAIDU_TIEBA = "tieba";
    public static final String BAIDU = "baidu/searchbox/downloads";
    public static final String RESTORE = PICTURES + "/Recover";
    public static final String SCREENSHOTS = PICTURES + "/Screenshots";
    /**
     * The four WeiXin variants cover two folder names, each placed both under tencent/MicroMsg and
     * under PICTURES.
     */
    public static final String QQ_WEIXIN = "tencent/MicroMsg/WeiXin";
    public static final String QQ_WEIXIN2 = "tencent/MicroMsg/WeChat";
    public static final String QQ_WEIXIN3 = PICTURES + "/WeiXin";
    public static final String QQ_WEIXIN4 = PICTURES + "/WeChat";
    public static final String QQ_IMAGES = "tencent/QQ_Images";
    public static final String QQ_QZONEPIC = "tencent/QzonePic";
    public static final String QQ_FAVORITE = "tencent/QQ_Favorite";
    /**
     * Nested two levels below PICTURES, unlike most prefixed entries, which sit one level down.
     */
    public static final String FENGHUANG_XINWEN = PICTURES + "/ifeng/download_pic";
    public static final String SINA_WEIBO_SAVE = "sina/weibo/save";
    public static final String SINA_WEIBO_SAVE2 = "sina/weibo/weibo";
    public static final String SINA_WEIBO_SAVE3 = "sina/weibo/storage/photoalbum_save/weibo";
    public static final String SINA_NEWS_SAVE = "sina/news/save";
    public static final String DIANPING = "dianping";
    public static final String MEITUAN = PICTURES + "/meituan";
    public static final String TAOBAO = "taobao";
    public static final String PICTURES_TAOBAO = PICTURES + "/taobao";
    /**
     * Computed once during static initialization, after formatPath strips a leading separator from
     * CAMERA_PATH so the result stays relative like the other entries; a camera path of "/X" would
     * give "X/DocRectify".
     */
    public static final String DOCUMENT_RECTIFY = formatPath(ConstantUtils.CAMERA_PATH)
            + "/DocRectify";
    public static final String DOODLE_BOARD = PICTURES + "/DoodleBoard";
    public static final String GROUP_RECORDER = "DCIM/GroupRecorder";
    public static final String QQMAIL= "QQMail";
    public static final String DOUBAN = PICTURES + "/Douban";
    public static final String MEETIME = PICTURES + "/Meetime";
    public static final String JINGDONG = "DCIM/jdimage";
    public static final String MIAOPAI = "DCIM/Camera/miaopai";
    public static final String VIDEOSHOW = "DCIM/1Videoshow";
    public static final String QIYI_VIDEO = "QIYIVideo";
    public static final String BUTTER_CAMERA = PICTURES + "/ButterCamera";
    public static final String HUAWEI_PRESET = "Huawei/preset";
    public static final String DGTLE = PICTURES + "/Dgtle";
    public static final String MAGAZINE_UNLOCK = "Huawei/MagazineUnlock";
    public static final String HWTHEME_WALLPAPER = "Huawei/Themes/HWWallpapers";
    public static final String VIDEO_EDITOR_VIDEO = PICTURES + "/VideoEditor";
    public static final String COLLAGE = PICTURES + "/Collage";
    /**
     * A non-ASCII literal, unlike the rest, so the source encoding must be kept for it to compile
     * to the same string.
     */
    public static final String WONDERCAM = "百度魔拍";
    public static final String MOMANCAMERA = "MomanCamera";
    public static final String MTXX = "MTXX";
    public static final String PHOTOWONDER = "Photowonder";
    public static final String INSTAMAG = PICTURES + "/InstaMag";
    public static final String COOPERVIDEO = PICTURES + "/Cooper";
    public static final String MTTT = "MTTT";
    public static final String MYXJ = "MYXJ";
    public static final String ANNOTATION = PICTURES + "/Annotation";
    public static final String HIDDEN_ALBUM = PICTURES + "/hiddenAlbum";

    /**
     * Drops only the first character, and only when the path starts with File.separator; any other
     * path, including null, comes back unchanged.
     */
    private static String formatPath(String path) {
        if (path != null && path.startsWith(File.separator)) {
            return path.substring(1);
        }
        return path;
    }

    /**
     * Private so this holder of constants is never instantiated.
     */
    private BucketNames() {
    }
}
