/*
 * Builds and sends one display-engine command per instance. The constructor fixes the command
 * kind, the setters stage named parameters in a map, send() dispatches the command through the
 * DisplayEngineCmdInterface singleton, and typed getters read back what send() stored. Calls must
 * go constructor, setters, send, then a getter, because before send the getters report empty or
 * false. Every setter and getter checks the kind first. On a mismatch or a rejected argument it
 * only logs and never throws, so a bad value just leaves its key out of the map the engine
 * receives.
 */
package com.huawei.gallery.displayengine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Size;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

class DisplayEngineCmdWrapper {
    private static final String TAG = LogTags.getAppTag("DisplayEngineCmdWrapper");

    private static final boolean IS_DEBUG_CHECK = false;

    /**
     * The CMD_ strings are the function names passed to imageProcess, and also the entries looked
     * for in the list that getSupportCmd returns.
     */
    private static final String CMD_GET_SUPPORT_CMD = "getSupportCmd";

    private static final String CMD_GET_WIDE_COLOR_GAMUT_SUPPORTED = "getWideColorGamutSupported";

    private static final String CMD_PROCESS_THUMBNAIL = "processThumbnail";

    private static final String CMD_CREATE_TILE_PROCESS_ENGINE = "createTileProcessEngine";

    private static final String CMD_PROCESS_TILE = "processTile";

    private static final String CMD_DESTROY_TILE_PROCESS_ENGINE = "destroyTileProcessEngine";

    private static final String CMD_TRANSFORM_COLOR_SPACE = "transformColorspace";

    /**
     * SET_SCENE always sends this scene, with one of the ACTION_ constants below as chosen by
     * setSceneState.
     */
    private static final String SCENE_IMAGE = "SCENE_IMAGE";

    private static final String ACTION_IMAGE_EXIT = "ACTION_IMAGE_EXIT";

    private static final String ACTION_THUMBNAIL = "ACTION_THUMBNAIL";

    private static final String ACTION_FULLSCREEN_VIEW = "ACTION_FULLSCREEN_VIEW";

    private static final String ACTION_LIVE_IMAGE = "ACTION_LIVE_IMAGE";

    /**
     * The PARAM_ keys name entries in the map handed to imageProcess, and each setter writes only
     * its own keys.
     */
    private static final String PARAM_FILE_PATH = "filePath";

    private static final String PARAM_IN_BITMAP = "inBitmap";

    private static final String PARAM_OUT_BITMAP = "outBitmap";

    private static final String PARAM_THUMBNAIL_TYPE = "thumbnailType";

    private static final String PARAM_ISO = "iso";

    private static final String PARAM_SKIN_BEAUTY = "skinBeauty";

    private static final String PARAM_IMAGE_DESCRIPTION = "imageDescription";

    private static final String PARAM_ENGINE = "engine";

    private static final String PARAM_ENGINE_TYPE = "engineType";

    private static final String PARAM_TILE_SIZE = "tileSize";

    private static final String PARAM_TILE_BORDER = "tileBorder";

    private static final String PARAM_DECODED_SIZE = "decodedSize";

    private static final String PARAM_DECODED_START_POINT = "decodedStartPoint";

    private static final String PARAM_ZOOM_IN_RATIO = "zoomInRatio";

    private static final String PARAM_SCALED_START_POINT = "scaledStartPoint";

    private static final String PARAM_IN_VISIBLE_RANGE = "inVisibleRange";

    private static final String PARAM_SCALE_RATIO = "scaleRatio";

    /**
     * Taken from the singleton, so all wrappers share one engine interface.
     */
    private final DisplayEngineCmdInterface mInterface;

    private final Type mType;

    /**
     * Null for SET_SCENE, GET_SUPPORT_CMD and GET_WIDE_COLOR_GAMUT_SUPPORTED. Every setter that
     * writes here first requires a kind that has a map, so those three kinds never dereference it.
     */
    private Map<String, Object> mInMap;

    /**
     * send() fills this only for GET_SUPPORT_CMD, GET_WIDE_COLOR_GAMUT_SUPPORTED and
     * CREATE_TILE_PROCESS_ENGINE, and it stays null otherwise. The getters treat null as no
     * result.
     */
    private Object mReturnValue;

    /**
     * Set by setSceneState. If it is still null, send() for SET_SCENE reaches setScene with a null
     * action, which returns -2 without touching the engine.
     */
    private String mSceneAction;

    /**
     * One constant per command, and send() maps each to a single interface call.
     */
    public static enum Type {
        SET_SCENE,
        GET_SUPPORT_CMD,
        GET_WIDE_COLOR_GAMUT_SUPPORTED,
        PROCESS_THUMBNAIL,
        CREATE_TILE_PROCESS_ENGINE,
        PROCESS_TILE,
        DESTROY_TILE_PROCESS_ENGINE,
        TRANSFORM_COLOR_SPACE,
    }

    DisplayEngineCmdWrapper(Type type) {
        mType = type;
        mInterface = DisplayEngineCmdInterface.getInstance();

        // Only the kinds that take parameters get a map, so GET_SUPPORT_CMD is later sent with a
        // null map.
        switch (mType) {
            case SET_SCENE:
            case GET_SUPPORT_CMD:
            case GET_WIDE_COLOR_GAMUT_SUPPORTED:
                break;

            default:
                mInMap = new HashMap<>();
                break;
        }

    }

    private void checkParam() {
    }

    private void checkSceneSetted() {
        if (mSceneAction == null) {
            GalleryLog.error(TAG, "checkSceneSetted() error, scene havn't setted");
            throw new IllegalArgumentException("checkSceneSetted() error, scene havn't setted");
        }

    }

    private void checkParamSetted(String param) {
        if (!mInMap.containsKey(param)) {
            GalleryLog.error(TAG, "checkParamSetted() error, can't find param " + param + ", type = " +
                    mType);
            throw new IllegalArgumentException("checkParamSetted() can't find param " + param + ", type = " +
                    mType);
        }

    }

    /**
     * Turns the list returned by getSupportCmd into a Capability with one flag per known command
     * name. It returns empty for the wrong kind or when there is no result, including before send.
     * A result that is not a List still yields a Capability, with its flags left at their
     * defaults.
     */
    public Optional<DisplayEngine.Capability> getCapability() {
        if (mType != Type.GET_SUPPORT_CMD) {
            GalleryLog.error(TAG, "getCapability() error, type=" + mType + " do not support this function");
            return Optional.empty();
        }

        if (mReturnValue == null) {
            GalleryLog.error(TAG, "getCapability() getSupportCmd return null");
            return Optional.empty();
        }

        DisplayEngine.Capability capability = new DisplayEngine.Capability();

        // The raw List is searched with contains, so entries count only when they equal the CMD_
        // strings.
        if (mReturnValue instanceof List) {
            List list = (List) mReturnValue;

            capability.mIsContainGetSupportCmd = list.contains(CMD_GET_SUPPORT_CMD);
            capability.mIsContainGetWideColorGamutSupportedCmd = list.contains(CMD_GET_WIDE_COLOR_GAMUT_SUPPORTED);
            capability.mIsContainProcessThumbnailCmd = list.contains(CMD_PROCESS_THUMBNAIL);
            capability.mIsContainCreateTileProcessEngineCmd = list.contains(CMD_CREATE_TILE_PROCESS_ENGINE);
            capability.mIsContainProcessTileCmd = list.contains(CMD_PROCESS_TILE);
            capability.mIsContainDestroyTileProcessEngineCmd = list.contains(CMD_DESTROY_TILE_PROCESS_ENGINE);
            capability.mIsContainTransformColorSpaceCmd = list.contains(CMD_TRANSFORM_COLOR_SPACE);

            // Enabling needs getSupportCmd plus the four thumbnail and tile commands, and
            // wide-gamut and colour-space support do not affect it. For example, a list holding
            // every command except transformColorspace still enables, while one missing
            // processTile does not.
            capability.mIsEnable = (capability.mIsContainGetSupportCmd) &&
                    (capability.mIsContainProcessThumbnailCmd && capability.mIsContainCreateTileProcessEngineCmd &&
                    capability.mIsContainProcessTileCmd && capability.mIsContainDestroyTileProcessEngineCmd);

        } else {
            GalleryLog.error(TAG, "getCapability() mReturnValue = " + mReturnValue + ", type error!");
        }

        // capability is non-null here, so on this path the Optional is always present.
        return Optional.ofNullable(capability);
    }

    /**
     * Returns true only when send() ran for this kind and the engine answered Boolean true. A null
     * or non-Boolean result reads as false, the same as the wrong kind.
     */
    public boolean getWideColorGamutSupported() {
        if (mType != Type.GET_WIDE_COLOR_GAMUT_SUPPORTED) {
            GalleryLog.error(TAG, "getWideColorGamutSupported() error, type=" + mType +
                    " don't support this function");
            return false;
        }

        if (mReturnValue == null) {
            return false;
        }

        if (mReturnValue instanceof Boolean) {
            return (boolean) mReturnValue;
        }

        return false;
    }

    /**
     * The handle of the engine created by CREATE_TILE_PROCESS_ENGINE. It is passed later to
     * setTileProcessEngine on PROCESS_TILE and DESTROY_TILE_PROCESS_ENGINE wrappers. It is empty
     * unless the engine returned a Long.
     */
    public Optional<Long> getTileEngineHandle() {
        if (mType != Type.CREATE_TILE_PROCESS_ENGINE) {
            GalleryLog.error(TAG, "getTileEngineHandle() error, type=" + mType +
                    " don't support this function");
            return Optional.empty();
        }

        if (mReturnValue == null) {
            return Optional.empty();
        }

        if (mReturnValue instanceof Long) {
            return Optional.ofNullable((Long) mReturnValue);
        }

        return Optional.empty();
    }

    /**
     * Dispatches by kind and keeps a result only for the three query kinds. Return values of the
     * other commands are discarded. setScene's status is ignored here, although the interface logs
     * non-zero codes.
     */
    public void send() {
        checkParam();

        switch (mType) {
            case SET_SCENE:
                mInterface.setScene(SCENE_IMAGE, mSceneAction);
                break;

            case GET_SUPPORT_CMD:
                mReturnValue = mInterface.imageProcess(CMD_GET_SUPPORT_CMD, mInMap);
                break;

            case GET_WIDE_COLOR_GAMUT_SUPPORTED:
                // Sent with a null map; mInMap is null for this kind anyway.
                mReturnValue = mInterface.imageProcess(CMD_GET_WIDE_COLOR_GAMUT_SUPPORTED, null);
                break;

            case PROCESS_THUMBNAIL:
                mInterface.imageProcess(CMD_PROCESS_THUMBNAIL, mInMap);
                break;

            case CREATE_TILE_PROCESS_ENGINE:
                mReturnValue = mInterface.imageProcess(CMD_CREATE_TILE_PROCESS_ENGINE, mInMap);
                break;

            case PROCESS_TILE:
                mInterface.imageProcess(CMD_PROCESS_TILE, mInMap);
                break;

            case DESTROY_TILE_PROCESS_ENGINE:
                mInterface.imageProcess(CMD_DESTROY_TILE_PROCESS_ENGINE, mInMap);
                break;

            case TRANSFORM_COLOR_SPACE:
                mInterface.imageProcess(CMD_TRANSFORM_COLOR_SPACE, mInMap);
                break;

            default:
                GalleryLog.error(TAG, "send() error, undefine type=" + mType);
                break;

        }

    }

    /**
     * Maps the state to an action string. An unlisted state logs and keeps any earlier action, and
     * a null state throws NullPointerException from the switch.
     */
    public void setSceneState(DisplayEngine.SceneState sceneState) {
        switch (sceneState) {
            case EXIT:
                mSceneAction = ACTION_IMAGE_EXIT;
                break;

            case THUMBNAIL:
                mSceneAction = ACTION_THUMBNAIL;
                break;

            case FULL_SCREEN:
                mSceneAction = ACTION_FULLSCREEN_VIEW;
                break;

            case LIVE_PHOTO:
                mSceneAction = ACTION_LIVE_IMAGE;
                break;

            default:
                GalleryLog.error(TAG, "setSceneState() error, undefine sceneState=" + sceneState);
                break;

        }

    }

    /**
     * Both bitmaps are required. If either is null, neither is stored, so the map never holds just
     * one of the pair.
     */
    public void setBitmap(Bitmap inBitmap, Bitmap outBitmap) {
        if (mType == Type.PROCESS_THUMBNAIL || mType == Type.PROCESS_TILE || mType == Type.TRANSFORM_COLOR_SPACE) {
            if (inBitmap == null) {
                GalleryLog.error(TAG, "setBitmap() error, input Bitmap in is null");
                return;
            }

            if (outBitmap == null) {
                GalleryLog.error(TAG, "setBitmap() error, input Bitmap out is null");
                return;
            }

            mInMap.put(PARAM_IN_BITMAP, inBitmap);
            mInMap.put(PARAM_OUT_BITMAP, outBitmap);

        } else {
            GalleryLog.error(TAG, "setBitmap() error, type= " + mType + " don't support this param");
        }

    }

    public void setFilePath(String filePath) {
        if (mType == Type.PROCESS_THUMBNAIL || mType == Type.PROCESS_TILE) {
            // A null or empty path is logged and nothing is stored.
            if (filePath == null || filePath.isEmpty()) {
                GalleryLog.error(TAG, "setFilePath() error, input filePath=" + filePath + ", type =" + mType);
                return;
            }

            mInMap.put(PARAM_FILE_PATH, filePath);
        } else {
            GalleryLog.error(TAG, "setFilePath() error, type=" + mType + " not support this param");
        }

    }

    public void setThumbnailType(DisplayEngine.ThumbnailType thumbnailType) {
        if (mType == Type.PROCESS_THUMBNAIL) {
            // Stores the enum's string form. A null thumbnailType throws NullPointerException on
            // toString.
            mInMap.put(PARAM_THUMBNAIL_TYPE, thumbnailType.toString());
        } else {
            GalleryLog.error(TAG, "setThumbnailType() error, type=" + mType + " not support this param");
        }

    }

    public void setScaleRatio(float scaleRatio) {
        if (mType == Type.PROCESS_THUMBNAIL || mType == Type.PROCESS_TILE) {
            // Accepts 0 through 2 inclusive: 1.5 and 2.0 are stored, while -0.1 and 2.01 are
            // rejected. The float is widened for Double.compare, which orders NaN above 2.0, so
            // NaN is rejected too.
            if (scaleRatio < 0 || Double.compare(scaleRatio, 2.0f) > 0) {
                GalleryLog.error(TAG, "setScaleRatio() error, input scaleRatio=" + scaleRatio + ", type=" +
                        mType);
                return;
            }

            mInMap.put(PARAM_SCALE_RATIO, scaleRatio);
        } else {
            GalleryLog.error(TAG, "setScaleRatio() error, type=" + mType + " don't support this param");
        }

    }

    public void setIso(int iso) {
        if (mType == Type.PROCESS_THUMBNAIL) {
            // Zero is accepted, and only negative values are refused.
            if (iso < 0) {
                GalleryLog.error(TAG, "setISO() error, input iso=" + iso + ", type=" + mType);
                return;
            }

            mInMap.put(PARAM_ISO, iso);
        } else {
            GalleryLog.error(TAG, "setISO() error, type=" + mType + " don't support this param");
        }

    }

    public void setSkinBeauty(boolean skinBeauty) {
        if (mType == Type.PROCESS_THUMBNAIL || mType == Type.PROCESS_TILE) {
            // Stored as a boxed Boolean under the same key for both thumbnail and tile kinds.
            mInMap.put(PARAM_SKIN_BEAUTY, skinBeauty);
        } else {
            GalleryLog.error(TAG, "setSkinBeauty() error, type=" + mType + " don't support this param");
        }

    }

    public void setImageDescription(String imageDescription) {
        if (mType == Type.PROCESS_THUMBNAIL || mType == Type.PROCESS_TILE) {
            // No null check, so a null description is stored as a present key with a null value.
            mInMap.put(PARAM_IMAGE_DESCRIPTION, imageDescription);
        } else {
            GalleryLog.error(TAG, "setImageDescription() error, type=" + mType + " don't support this param");
        }

    }

    /**
     * Checks size and border before writing any key, so a rejection stores none of the three
     * entries. For example, (type, 256, 0) is stored and (type, 0, 8) stores nothing. A null
     * tileEngineType throws on toString once both checks pass.
     */
    public void setTileProcessEngineParam(DisplayEngine.TileEngineType tileEngineType, int tileSize, int tileBorder) {
        if (mType == Type.CREATE_TILE_PROCESS_ENGINE) {
            if (tileSize <= 0) {
                GalleryLog.error(TAG, "setTileProcessEngineParam() error, input tileSize=" + tileSize +
                        ", type=" + mType);
                return;
            }

            if (tileBorder < 0) {
                GalleryLog.error(TAG, "setTileProcessEngineParam() error, input tileBorder=" +
                        tileBorder + ", type=" + mType);
                return;
            }

            mInMap.put(PARAM_ENGINE_TYPE, tileEngineType.toString());
            mInMap.put(PARAM_TILE_SIZE, tileSize);
            mInMap.put(PARAM_TILE_BORDER, tileBorder);
        } else {
            GalleryLog.error(TAG, "setTileProcessEngineParam() error, type=" + mType + " don't support this param");
        }

    }

    public void setTileProcessEngine(long tileEngineHandle) {
        if (mType == Type.PROCESS_TILE || mType == Type.DESTROY_TILE_PROCESS_ENGINE) {
            // Stored as a boxed Long, normally the value from getTileEngineHandle of a
            // CREATE_TILE_PROCESS_ENGINE wrapper.
            mInMap.put(PARAM_ENGINE, tileEngineHandle);
        } else {
            GalleryLog.error(TAG, "setTileProcessEngine() error, type=" + mType + " don't support this param");
        }

    }

    public void setTileProcessEngineType(DisplayEngine.TileEngineType engineType) {
        if (mType == Type.PROCESS_TILE) {
            // Uses the same engineType key as the creation step, here on a PROCESS_TILE map. A
            // null type throws on toString.
            mInMap.put(PARAM_ENGINE_TYPE, engineType.toString());
        } else {
            GalleryLog.error(TAG, "setTileProcessEngineType() error, type=" + mType + " don't support this param");
        }

    }

    public void setDecodedSize(Size decodedSize) {
        if (mType == Type.PROCESS_TILE) {
            // A null size is logged and leaves the key absent.
            if (decodedSize == null) {
                GalleryLog.error(TAG, "setDecodedSize() error, input size is null");
                return;
            }

            mInMap.put(PARAM_DECODED_SIZE, decodedSize);
        } else {
            GalleryLog.error(TAG, "setDecodedSize() error, type=" + mType + " don't support this param");
        }

    }

    public void setDecodedStartPoint(Point decodedStartPoint) {
        if (mType == Type.PROCESS_TILE) {
            // A null point is logged and leaves the key absent.
            if (decodedStartPoint == null) {
                GalleryLog.error(TAG, "setDecodedStartPoint() error, input point is null");
                return;
            }

            mInMap.put(PARAM_DECODED_START_POINT, decodedStartPoint);
        } else {
            GalleryLog.error(TAG, "setDecodedStartPoint() error, type=" + mType + " don't support this param");
        }

    }

    public void setZoomInRatio(float zoomInRatio) {
        if (mType == Type.PROCESS_TILE) {
            // Only negatives are refused, so zero is stored. NaN also passes, since NaN < 0 is
            // false.
            if (zoomInRatio < 0) {
                GalleryLog.error(TAG, "setZoomInRatio() error, input zoomInRatio=" + zoomInRatio +
                        ", type=" + mType);
                return;
            }

            mInMap.put(PARAM_ZOOM_IN_RATIO, zoomInRatio);
        } else {
            GalleryLog.error(TAG, "setZoomInRatio() error, type=" + mType + " don't support this param");
        }

    }

    public void setScaledStartPoint(PointF scaledStartPoint) {
        if (mType == Type.PROCESS_TILE) {
            // A null point is logged and leaves the key absent.
            if (scaledStartPoint == null) {
                GalleryLog.error(TAG, "setScaledStartPoint() error, input point is null");
                return;
            }

            mInMap.put(PARAM_SCALED_START_POINT, scaledStartPoint);
        } else {
            GalleryLog.error(TAG, "setScaledStartPoint() error, type=" + mType +
                    " don't support this param");
        }
    }

    public void setInVisibleRange(Rect inVisibleRange) {
        if (mType == Type.PROCESS_TILE) {
            // A null rectangle is logged and leaves the key absent. This is the last PROCESS_TILE
            // setter, and send() is then called with whatever keys were accepted.
            if (inVisibleRange == null) {
                GalleryLog.error(TAG, "setInVisibleRange() error, input rect is null");
                return;
            }

            mInMap.put(PARAM_IN_VISIBLE_RANGE, inVisibleRange);
        } else {
            GalleryLog.error(TAG, "setInVisibleRange() error, type=" + mType +" don't support this param");
        }
    }
}
