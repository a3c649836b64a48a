package com.huawei.gallery.view.app.singlephoto.video;

/**
 * Keys and codes shared for video play. Interface fields are implicitly public static final.
 */
public interface VideoPlayConstant {
    int VIDEO_PLAY_TYPE = 2002;

    //Key to get video packageName
    String PACKAGE_NAME = "packageName";

    //key to get BALI_SUB_DISPLAY_PLAY
    String BALI_SUB_DISPLAY_PLAY = "baliSubDisplayPlay";

    //Key to get immersive type
    String IMMERSIVE_TYPE = "immersiveType";

    //Key to get video scale status
    String IS_SCALE = "isScale";

    //Key to get video scale para
    String SCALE_PARA = "scalePara";

    //Key to get video address
    String VIDEO_ADDRESS = "videoAddress";

    //Key to get transition start location
    String START_BOUNDS = "startBounds";

    //Key to get file take time
    String VIDEO_TAKE_TIME = "videoTakeTime";

    //Key to get previous and next file paths
    String EXTENT_FILE_PATH = "prevAndNextFilePath";

    //Key to get screen direction
    String SCREEN_DIRECTION = "screenDirection";

    //Key to get video duration
    String VIDEO_DURATION = "videoDuration";

    //Key to get video play seek mode
    String PLAY_SEEK_MODE = "seekMode";

    //Key to get seek position offset
    String SEEK_POSITION_OFFSET = "pauseWithOffset";

    //Key to pause progress
    String VIDEO_PLAY_PROGRESS = "videoPlayProgress";

    //Key to get event type from aidl
    String EVENT_FROM_AIDL = "eventFromAidl";

    //Key to get gallery scene
    String GALLERY_SCENE = "galleryScene";

    //Key to get display mode
    String DISPLAY_MODE = "displayMode";

    String PROVIDER_URI = "providerUri";

    String VIDEO_INDEX = "videoIndex";

    String EXTRA_PARA = "extraPara";

    String GESTURE_TYPE = "gestureType";

    String IS_FROM_CAMERA = "isFromCamera";

    String DECORVIEW_WIDTH = "decorViewWidth";

    /**
     * Numeric codes repeat across groups: EVENT_TRACK_SUPPRESS_LAYOUT and BACK_PRESS are both 4,
     * PAUSED and EVENT_SET_BACKGROUND_COLOR are both 5, and GALLERY_IMMERSIVE_VIDEO_VIEW and
     * END_PLAY are both 7. Compare a code only against constants of its own group.
     */
    int EVENT_END_TRACK_DRAG = 0x00000001;

    int EVENT_TRACK_SUPPRESS_LAYOUT = 0x00000004;

    int PAUSED = 0x00000005;

    int BACK_PRESS = 0x00000004;

    //indicates normal video playing
    int NORMAL_PLAY = 0x00000000;

    //indicates video playing from select view
    int SELECT_VIEW_PLAY = 0x00000002;

    //big data report: pull down
    int BIG_DATA_REPORT_PULL_DOWN = 0x00000000;

    //big data report: left scroll
    int BIG_DATA_REPORT_LEFT_SCROLL = 0x00000001;

    //big data report: right scroll
    int BIG_DATA_REPORT_RIGHT_SCROLL = 0x00000002;

    //big data report: back press
    int BIG_DATA_REPORT_BACK_PRESS = 0x00000003;

    //big data report: pause
    int BIG_DATA_REPORT_PAUSE = 0x00000004;

    //big data report: track drag
    int BIG_DATA_REPORT_TRACK_DRAG = 0x00000005;

    //pull gesture types
    int PULL_DOWN_START = 0x00000000;

    int PULL_DOWN_END = 0x00000001;

    int PULL_LEFT = 0x00000002;

    int PULL_RIGHT = 0x00000003;

    /**
     * Values 4 and 5 are not used by the pull gesture constants.
     */
    int CANCEL_PULL_DOWN = 0x00000006;

    //indicates immersive video playing
    int IMMERSIVE_PLAY = 0x00000001;

    /**
     * Equals 714 in decimal.
     */
    int KEYCODE_SWING_SWIPE_PUSH = 0x000002CA;

    int GALLERY_VIDEO_VIEW = 0x00000004;

    int GALLERY_IMMERSIVE_VIDEO_VIEW = 0x00000007;

    int END_PLAY = 0x00000007;

    int GALLERY_SCENE_SINGLE_PHOTO = 0x00000001;

    int EVENT_STOP_FRAME_PLAYER = 0x00000002;

    int EVENT_START_FRAME_PLAYER = 0x00000003;

    int EVENT_SET_BACKGROUND_COLOR = 0x00000005;

}
